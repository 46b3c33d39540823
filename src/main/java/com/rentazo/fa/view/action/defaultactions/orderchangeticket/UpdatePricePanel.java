/*
 * Builds the Swing form for editing the price parameters of an update-price action, either for an
 * order price or, when the flag is set, for a target price. A top combo box picks a price mode,
 * and its listener swaps the matching inner panel into one slot, tracked in currentActivePanel.
 * The constructor builds all controls first, then fills them from the action's OrderAttributes
 * through updatePanelFromAction. updateActionFromPanel later clears the price attributes and
 * writes back only the values of the active panel. The inner panels share the outer label strings,
 * selection lists and one CellConstraints object.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.action.PriceOperationSelectorPanel;
import com.rentazo.fa.view.common.ui.NLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Update price action parameters will show in this panel.
 */
public class UpdatePricePanel extends JPanel {

    // price labels
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    /**
     * Each label is looked up in the shared bundle when an instance is created, so a missing key
     * makes getString throw MissingResourceException during construction.
     */
    private final String PRICE_LABEL = theStringBundle.getString("UPP_Price");
    private final String PRICE_INC_DEC_LABEL = theStringBundle.getString("UPP_Price_Inc_Dec");
    private final String TICK_INC_DEC_LABEL = theStringBundle.getString("UPP_Tick_Inc_Dec");

    private final String UPDATE_ORDER_PRICE_LABEL = theStringBundle.getString("UPP_Update_Price");
    private final String UPDATE_TARGET_PRICE_LABEL = theStringBundle.getString("UPP_Update_Target_Price");
    private final String STATIC_PRICE_ITEM = theStringBundle.getString("UPP_Static_Price_Item");
    private final String TARGET_MKT_PRICE_ITEM = theStringBundle.getString("UPP_Target_Mkt_Price_Item");

    private final String STATIC_INC_DEC_PRICE_ITEM = theStringBundle.getString("UPP_Static_Inc_Dec_Price_Item");
    private final String TICK_INC_DEC_PRICE_ITEM = theStringBundle.getString("UPP_Tick_Inc_Dec_Price_Item");
    private final String INC_LABEL = theStringBundle.getString("Generic_Inc");
    private final String DEC_LABEL = theStringBundle.getString("Generic_Dec");

    private final String NOTE_LABEL = theStringBundle.getString("UPP_Note");
    private final String FOR_EXAMPLE_LABEL = theStringBundle.getString("UPP_For_Example");

    /**
     * Compared case-insensitively against price type strings elsewhere to decide whether a price
     * operator applies.
     */
    private static final String FIXED_STR = theStringBundle.getString("Generic_Fixed");
    private static final String BID_STR = FieldIDBundle.BID_STRING;
    private static final String ASK_STR = FieldIDBundle.ASK_STRING;
    private static final String MID_STR = FieldIDBundle.MID_STRING;
    private static final String LAST_STR = FieldIDBundle.LAST_STRING;
    private static final String PCLOSE_STR = FieldIDBundle.PCLOSE_STRING;
    private static final String LAST_PLUS_STR = FieldIDBundle.LAST_PLUS_STRING;
    /**
     * Offered only in the order-price list of price types; the target list below leaves it out.
     */
    public static final String TARGET_STR = "TgtPx";

    /**
     * Mode lists for the top combo box. Index 0 in both is the static price item, which matches
     * staticPricePanel being placed first in initLayout. Only the target list holds the market
     * item, so that branch of the mode listener is reached only in target mode.
     */
    private final String[] priceCommandSelectionsOrder = new String[]{
            STATIC_PRICE_ITEM, STATIC_INC_DEC_PRICE_ITEM,
            TICK_INC_DEC_PRICE_ITEM
    };

    private final String[] priceCommandSelectionsTarget = new String[]{
            STATIC_PRICE_ITEM, TARGET_MKT_PRICE_ITEM, STATIC_INC_DEC_PRICE_ITEM,
            TICK_INC_DEC_PRICE_ITEM
    };

    /**
     * Price type choices for StaticPricePanel. The first entry is ask, which is not fixed, so the
     * operator selector starts enabled.
     */
    private final String[] priceTypeSelectionsOrder = new String[]{
            ASK_STR, BID_STR, LAST_STR, LAST_PLUS_STR, MID_STR, PCLOSE_STR, TARGET_STR, FIXED_STR
    };

    private final String[] priceTypeSelectionsTarget = new String[]{
            ASK_STR, BID_STR, LAST_STR, LAST_PLUS_STR, MID_STR, PCLOSE_STR, FIXED_STR
    };

    // layout
    private CellConstraints cell = new CellConstraints();

    // list of price options
    private JComboBox<String> priceTypesCB = null;

    private StaticPricePanel staticPricePanel = null;

    // Target market price panel
    private MarketPricePanel marketPricePanel = null;

    // panels for each price option
    private StaticIncDecPricePanel staticIncDecPricePanel = null;
    private TickIncDecPricePanel tickIncDecPricePanel = null;
    /**
     * The panel now in row 6 of the layout. The mode listener removes it before adding the next
     * one, and updateActionFromPanel tests its class to decide which attributes to write.
     */
    private JPanel currentActivePanel = null;

    /**
     * Set in the constructor before init, because initControls, initLayout and the inner panels
     * read it while they build.
     */
    private boolean isTargetUpdateAction = false;

    /**
     * Attribute ids used for both reading and writing; the constructor picks one of two fixed sets
     * depending on the mode.
     */
    private int priceTypeFieldId;
    private int priceOperatorFieldId;
    private int priceOffsetFieldId;
    private int tickIncOperatorFieldId;
    private int numTicksFieldId;

    /**
     * Builds the order-price variant.
     */
    public UpdatePricePanel(NeoPlugin action) {
        this(action, false);
    }

    /**
     * The field ids are set before updatePanelFromAction reads attributes. init runs first so the
     * combo listener and all inner panels exist when that method changes the selection.
     */
    public UpdatePricePanel(NeoPlugin action, boolean isTargetUpdateAction) {
        this.isTargetUpdateAction = isTargetUpdateAction;

        if (isTargetUpdateAction) {
            priceTypeFieldId = 64771;
            priceOperatorFieldId = 64772;
            priceOffsetFieldId = 64773;
            // In target mode the tick operator and the price operator use the same id, 64772, so
            // one attribute serves both.
            tickIncOperatorFieldId = 64772;
            numTicksFieldId = 64774;
        } else {
            priceTypeFieldId = 61751;
            priceOperatorFieldId = 65281;
            priceOffsetFieldId = 61;
            tickIncOperatorFieldId = 61754;
            numTicksFieldId = 61755;
        }

        init();
        updatePanelFromAction(action);
    }

    /**
     * Controls are created before the layout adds them, and listeners and names are attached to
     * controls that already exist. The font change runs last, after every child has been added.
     */
    private void init() {
        initControls();
        initLayout();
        initListeners();
        setComponentNames();

        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    /**
     * Builds every inner panel up front. marketPricePanel stays null in order mode, and the
     * listener never reaches it there because its item is absent from the order list.
     */
    private void initControls() {
        priceTypesCB = new JComboBox<>();

        List<String> items = new ArrayList<>(Arrays.asList(isTargetUpdateAction ? priceCommandSelectionsTarget : priceCommandSelectionsOrder));

        priceTypesCB.setModel(new DefaultComboBoxModel<>(items.toArray(new String[items.size()])));

        staticPricePanel = new StaticPricePanel();
        staticIncDecPricePanel = new StaticIncDecPricePanel();
        tickIncDecPricePanel = new TickIncDecPricePanel();
        if (isTargetUpdateAction) {
            marketPricePanel = new MarketPricePanel();
        }
    }

    /**
     * The outer grid has one content column, with rows 2, 4 and 6 holding the header, the mode
     * combo box and the active panel, separated by spacer rows.
     */
    private void initLayout() {
        // set panel layout
        setLayout(new FormLayout("1dlu, default, 1dlu",
                "1dlu, 10dlu, 3dlu, default, 3dlu, fill:default, 1dlu"));

        // The combo box sits in column 2, after a 70px indent column.
        JPanel gridPane = new JPanel(new FormLayout("70px, default", "1px, default, 1px"));
        gridPane.add(priceTypesCB, cell.xy(2, 2));

        NLabel headerLabel = new NLabel(isTargetUpdateAction ? UPDATE_TARGET_PRICE_LABEL : UPDATE_ORDER_PRICE_LABEL);
        headerLabel.setFontBold();

        // add controls to pane
        add(headerLabel, cell.xy(2, 2));
        add(gridPane, cell.xy(2, 4));
        add(staticPricePanel, cell.xy(2, 6));
        // Starts with the static panel because index 0 of the mode combo box is the static item,
        // so the shown panel and the selection agree before any event fires.
        currentActivePanel = staticPricePanel;
    }

    /**
     * Each mode change removes the current panel, adds the chosen one into the same cell (2, 6)
     * and records it as current.
     */
    private void initListeners() {
        priceTypesCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object obj = e.getSource();
                if (obj instanceof javax.swing.JComboBox) {
                    // The cast holds because both mode lists contain only Strings.
                    String selectedItem = (String) priceTypesCB.getSelectedItem();

                    if (selectedItem.equals(STATIC_PRICE_ITEM)) {
                        // Removing before adding keeps exactly one panel in the slot; without the
                        // removal two components would share the same cell.
                        remove(currentActivePanel);
                        add(staticPricePanel, cell.xy(2, 6));
                        currentActivePanel = staticPricePanel;
                    } else if (selectedItem.equals(STATIC_INC_DEC_PRICE_ITEM)) {
                        remove(currentActivePanel);
                        add(staticIncDecPricePanel, cell.xy(2, 6));
                        currentActivePanel = staticIncDecPricePanel;
                    } else if (selectedItem.equals(TICK_INC_DEC_PRICE_ITEM)) {
                        remove(currentActivePanel);
                        add(tickIncDecPricePanel, cell.xy(2, 6));
                        currentActivePanel = tickIncDecPricePanel;
                    } else if (selectedItem.equals(TARGET_MKT_PRICE_ITEM)) {
                        remove(currentActivePanel);
                        add(marketPricePanel, cell.xy(2, 6));
                        currentActivePanel = marketPricePanel;
                    }

                    // Adding and removing a child does not relayout by itself, so the panel is
                    // invalidated, validated and repainted to show the new child.
                    invalidate();
                    validate();
                    repaint();
                }
            }
        });
    }

    private void setComponentNames() {
        priceTypesCB.setName("cb.price.types");
    }

    /**
     * If a value is set in an order ticket field then the ATP panel is populated with those values
     */
    private void updatePanelFromAction(NeoPlugin action) {

        double dPriceOffset;
        int iPriceOperator;
        // -1 means no mode attribute was found; only the value 4 changes the outcome below.
        int targetPriceMode = -1;

        // A null action or a null attribute map leaves every control at its defaults.
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();

            if (attributes != null) {
                // Any lookup may return null. The branches below choose the mode by which
                // attributes are present, tried in this order: target market, static, price
                // increment/decrement, tick increment/decrement, then static as the fallback.
                StringAttribute priceTypeAttribute = (StringAttribute) attributes.get(priceTypeFieldId);
                DoubleAttribute priceOffsetAttribute = (DoubleAttribute) attributes.get(priceOffsetFieldId);
                IntegerAttribute priceOperatorAttribute = (IntegerAttribute) attributes.get(priceOperatorFieldId);
                IntegerAttribute tickIncrementAttribute = (IntegerAttribute) attributes.get(numTicksFieldId);
                IntegerAttribute tickOperatorAttribute = (IntegerAttribute) attributes.get(tickIncOperatorFieldId);

                if (isTargetUpdateAction) {
                    IntegerAttribute modeAttribute = (IntegerAttribute) attributes
                            .get(64770);

                    if (modeAttribute != null)
                        targetPriceMode = modeAttribute.getInteger();
                }

                // 4 is the value updateActionFromPanel writes for the market panel, so a round
                // trip reselects it.
                if (isTargetUpdateAction && targetPriceMode == 4) { // market price, target cleared
                    priceTypesCB.setSelectedItem(TARGET_MKT_PRICE_ITEM);
                } else if ((priceOffsetAttribute != null) && (priceTypeAttribute != null)
                        && ((priceOperatorAttribute != null) || priceTypeAttribute.getString().equalsIgnoreCase(FIXED_STR))) {
                    // The static branch needs an offset and a type, plus an operator unless the
                    // type is fixed. Example: type bid, offset 0.5 and operator 1 land here; fixed
                    // with offset 10 and no operator also lands here and sets no operator. Outside
                    // mode 4, an offset, operator and type together always pick static, so the
                    // price increment/decrement branch runs only when the type is missing.
                    dPriceOffset = priceOffsetAttribute.getDouble();
                    staticPricePanel.setPriceOffset(dPriceOffset);
                    if (priceOperatorAttribute != null) {
                        iPriceOperator = priceOperatorAttribute.getInteger();
                        staticPricePanel.setPriceOperator(iPriceOperator);
                    }
                    // Set after the offset and operator. The selection fires the item listener,
                    // which disables the operator selector for a fixed type. A type string not in
                    // the list leaves the current selection, because an uneditable JComboBox
                    // ignores unknown items.
                    staticPricePanel.setPriceType(priceTypeAttribute.getString());
                    // Selecting the mode item runs the combo listener, which moves the static
                    // panel into the slot.
                    priceTypesCB.setSelectedItem(STATIC_PRICE_ITEM);
                } else if ((priceOffsetAttribute != null) && (priceOperatorAttribute != null)) {
                    Double price = priceOffsetAttribute.getDouble();
                    // The offset becomes both the shown text and the default that is passed to
                    // validation when focus is lost.
                    staticIncDecPricePanel.setPrice(price.toString());
                    staticIncDecPricePanel.setDefaultPrice(price);
                    // The stored operator is used as a combo index, 0 for increment and 1 for
                    // decrement. A value below -1 or above 1 makes setSelectedIndex throw
                    // IllegalArgumentException.
                    staticIncDecPricePanel.setPriceOperatorIndex(priceOperatorAttribute.getInteger());
                    priceTypesCB.setSelectedItem(STATIC_INC_DEC_PRICE_ITEM);
                } else if ((tickIncrementAttribute != null) && (tickOperatorAttribute != null)) {
                    // Tick mode needs both a tick count and a tick operator. In target mode the
                    // operator id is the same as the price operator's, so this branch is reached
                    // there only when no offset attribute exists.
                    Integer ticks = tickIncrementAttribute.getInteger();
                    tickIncDecPricePanel.setTicks(ticks.toString());
                    tickIncDecPricePanel.setDefaultTicks(ticks);
                    tickIncDecPricePanel.setTicksOperatorIndex(tickOperatorAttribute.getInteger());
                    priceTypesCB.setSelectedItem(TICK_INC_DEC_PRICE_ITEM);
                } else {
                    // Attributes exist but match none of the combinations, so the static mode is
                    // shown with its default controls.
                    priceTypesCB.setSelectedItem(STATIC_PRICE_ITEM);
                }
            }
        }
    }

    /**
     * Clears every price attribute this panel owns, then writes only the active panel's values, so
     * switching modes leaves no field behind from the previous mode. A null action does nothing.
     * The attribute map is changed in place.
     */
    public void updateActionFromPanel(NeoPlugin action) {
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();

            // In target mode, attribute 64770 records the chosen mode: 1 static, 2 price
            // increment/decrement, 3 tick increment/decrement, 4 market. updatePanelFromAction
            // reads back only the value 4.
            if (isTargetUpdateAction) {
                attributes.remove(64770);
            }
            attributes.remove(priceTypeFieldId);
            attributes.remove(priceOffsetFieldId);
            attributes.remove(priceOperatorFieldId);
            attributes.remove(numTicksFieldId);
            attributes.remove(tickIncOperatorFieldId);

            if (currentActivePanel instanceof StaticPricePanel) {
                StaticPricePanel staticPricePanel = (StaticPricePanel) currentActivePanel;

                if (isTargetUpdateAction) {
                    attributes.put(new IntegerAttribute(64770, 1));
                }

                StringAttribute priceTypeAttribute = new StringAttribute(priceTypeFieldId, staticPricePanel.getPriceType());
                attributes.put(Integer.valueOf(priceTypeAttribute.getID()), priceTypeAttribute);

                // a fixed price type carries no operator
                if (!priceTypeAttribute.getString().equalsIgnoreCase(FIXED_STR)) {
                    IntegerAttribute priceOperatorAttribute = new IntegerAttribute(priceOperatorFieldId, staticPricePanel
                            .getPriceOperator());
                    attributes.put(Integer.valueOf(priceOperatorAttribute.getID()), priceOperatorAttribute);
                }

                // The offset is written for every price type, fixed included.
                DoubleAttribute priceOffsetAttribute = new DoubleAttribute(priceOffsetFieldId, staticPricePanel.getPriceOffset());
                attributes.put(Integer.valueOf(priceOffsetAttribute.getID()), priceOffsetAttribute);
            } else if (currentActivePanel instanceof StaticIncDecPricePanel) {
                StaticIncDecPricePanel staticIncDecPricePanel = (StaticIncDecPricePanel) currentActivePanel;
                int index;

                if (isTargetUpdateAction) {
                    attributes.put(new IntegerAttribute(64770, 2));
                }

                // The selected combo index is stored, 0 for increment and 1 for decrement.
                index = staticIncDecPricePanel.getPriceOperatorIndex();
                IntegerAttribute priceAttributeOperator = new IntegerAttribute(priceOperatorFieldId, index);
                attributes.put(Integer.valueOf(priceAttributeOperator.getID()), priceAttributeOperator);

                // The text is parsed directly. Text such as "abc" makes Double.valueOf throw
                // NumberFormatException, while "1.25" with decrement selected writes operator 1
                // and offset 1.25.
                Double price = Double.valueOf(staticIncDecPricePanel.getPrice());
                DoubleAttribute priceAttribute = new DoubleAttribute(priceOffsetFieldId, price.doubleValue());
                attributes.put(Integer.valueOf(priceAttribute.getID()), priceAttribute);
            } else if (currentActivePanel instanceof TickIncDecPricePanel) {
                TickIncDecPricePanel tickIncDecPricePanel = (TickIncDecPricePanel) currentActivePanel;
                int index;

                if (isTargetUpdateAction) {
                    attributes.put(new IntegerAttribute(64770, 3));
                }

                index = tickIncDecPricePanel.getTicksOperatorIndex();
                IntegerAttribute ticksAttributeOperator = new IntegerAttribute(tickIncOperatorFieldId, index);
                attributes.put(Integer.valueOf(ticksAttributeOperator.getID()), ticksAttributeOperator);

                // Parsed the same way: "3" writes 3, while "3.5" or empty text makes
                // Integer.valueOf throw NumberFormatException.
                Integer ticks = Integer.valueOf(tickIncDecPricePanel.getTicks());

                IntegerAttribute tickIncrementAttribute = new IntegerAttribute(numTicksFieldId, ticks.intValue());
                attributes.put(Integer.valueOf(tickIncrementAttribute.getID()), tickIncrementAttribute);
            } else if (currentActivePanel instanceof MarketPricePanel) {
                // The market mode writes no price values. After the removals above only mode 4
                // remains, and in order mode this branch is not reached because the market item is
                // not offered.
                if (isTargetUpdateAction) {
                    attributes.put(new IntegerAttribute(64770, 4));
                }
            }
        }
    }

    /**
     * Shows a fixed label with no inputs; choosing it only records the market mode.
     */
    private class MarketPricePanel extends JPanel {
        public MarketPricePanel() {
            initPanel();

            View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
        }

        private void initPanel() {
            setBorder(ViewUtil.getTitleBorder(""));

            setLayout(new FormLayout("3px, 225dlu, 3px", "50px, default, 123px"));

            // Growing side columns of equal weight center the label.
            JPanel gridPane = new JPanel(new FormLayout(
                    "10px:grow(70), default, 10px:grow(70)",
                    "1px, default, 1px"));

            gridPane.add(new JLabel("Market Price (Clear Target Price)"), cell.xy(2, 2));

            add(gridPane, cell.xy(2, 2));
        }
    }

    /**
     * Lets the user pick a price type and, through PriceOperationSelectorPanel, an operator and
     * offset, which the outer class reads and writes through the getters and setters below.
     */
    private class StaticPricePanel extends JPanel {
        private JComboBox priceTypeCB = null;
        PriceOperationSelectorPanel operationSelector;

        public StaticPricePanel() {
            init();
        }

        private void init() {
            initControls();
            initLayout();
            initListeners();
            setComponentNames();

            View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
        }

        private void initControls() {
            List<String> items = new ArrayList<>(Arrays.asList(isTargetUpdateAction ? priceTypeSelectionsTarget : priceTypeSelectionsOrder));
            priceTypeCB = new JComboBox<>(
                    items.toArray(new String[items.size()]));

            operationSelector = new PriceOperationSelectorPanel(false);
        }

        private void initLayout() {
            // set the border and layout
            setBorder(ViewUtil.getTitleBorder(STATIC_PRICE_ITEM));
            setLayout(new FormLayout("3px, 225dlu, 3px", "50px, default, 123px"));

            // The label, the type combo box and the operator selector go in columns 2, 4 and 6,
            // with growing columns at both ends to center them.
            JPanel gridPane = new JPanel(new FormLayout(
                    "10px:grow(70), right:default, 2dlu, 48dlu, 2dlu, 100dlu, 2dlu, 10px:grow(70)",
                    "1px, default, 3dlu, default, 1px"));

            // add the controls to panel
            gridPane.add(new JLabel(PRICE_LABEL), cell.xy(2, 2));
            gridPane.add(priceTypeCB, cell.xy(4, 2));
            gridPane.add(operationSelector, cell.xy(6, 2));

            add(gridPane, cell.xy(2, 2));
        }

        private void initListeners() {
            // A JComboBox fires this listener for the deselected item and then for the selected
            // one, each passing its own item, so the last call follows the new selection.
            // Switching from bid to fixed first enables the selector, then disables it.
            priceTypeCB.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent event) {
                    Object item = event.getItem();
                    if (item instanceof String) {
                        String selectedItem = (String) item;
                        if (selectedItem.equalsIgnoreCase(FIXED_STR)) {
                            operationSelector.setEnabled(false);
                        } else {
                            operationSelector.setEnabled(true);
                        }
                    }
                }
            });
        }

        private void setComponentNames() {
            priceTypeCB.setName("cb.price.type");
            operationSelector.setName("price");
        }

        /**
         * Returns the selected String; the price type list holds only Strings.
         */
        public String getPriceType() {
            return (String) priceTypeCB.getSelectedItem();
        }

        public void setPriceType(String priceType) {
            priceTypeCB.setSelectedItem(priceType);
        }

        public int getPriceOperator() {
            return operationSelector.getPriceOperator();
        }

        public void setPriceOperator(int operator) {
            operationSelector.setPriceOperator(operator);
        }

        /**
         * The offset is the selector's double value.
         */
        public double getPriceOffset() {
            return operationSelector.getDouble();
        }

        public void setPriceOffset(double priceOffset) {
            operationSelector.setPrice(priceOffset);
        }
    }

    /**
     * Lets the user enter a price amount and choose increment or decrement. The combo index, not
     * the label, is what gets stored.
     */
    private class StaticIncDecPricePanel extends JPanel {
        /**
         * Parses to 0.0, so the field first shows "0.0" until updatePanelFromAction replaces it
         * with a loaded offset.
         */
        private Double defaultPrice = Double.valueOf(".00");
        private final String[] operatorSelections = new String[]{INC_LABEL, DEC_LABEL};
        JFormattedTextField priceFTF = null;
        JComboBox operatorCB = null;

        public StaticIncDecPricePanel() {
            init();
        }

        private void init() {
            initControls();
            initLayout();
            initListeners();
            setComponentNames();

            View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
        }

        private void initControls() {
            priceFTF = new JFormattedTextField();
            priceFTF.setText(defaultPrice.toString());
            operatorCB = new JComboBox<>();

            List<String> items = new ArrayList<>(Arrays.asList(operatorSelections));

            operatorCB.setModel(new DefaultComboBoxModel<>(items.toArray(new String[items.size()])));
        }

        private void initLayout() {
            // set the border and layout for this panel
            setBorder(ViewUtil.getTitleBorder(STATIC_INC_DEC_PRICE_ITEM));
            setLayout(new FormLayout("3px, 225dlu, 3px", "50px, default, 123px"));

            // The price field column is at least 150px and at most 200px wide, with its default
            // size in between.
            JPanel gridPane = new JPanel(new FormLayout(
                    "10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 3dlu, default, 10px:grow(70)",
                    "1px, default, 3dlu, default, 1px"));

            // add the controls to panel
            gridPane.add(new JLabel(PRICE_INC_DEC_LABEL), cell.xy(2, 2));
            gridPane.add(priceFTF, cell.xy(4, 2));
            gridPane.add(operatorCB, cell.xy(6, 2));

            add(gridPane, cell.xy(2, 2));
        }

        private void initListeners() {
            // validates the entered price against the default when focus is lost
            priceFTF.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                    // defaultPrice is read at each focus loss rather than captured when the
                    // listener is added, so a later setDefaultPrice still applies.
                    OEActionUtil.validateDoubleValue((JFormattedTextField) e
                            .getSource(), defaultPrice.toString());
                }

                @Override
                public void focusGained(FocusEvent e) {
                    ((JFormattedTextField) e.getSource()).selectAll();
                }
            });
        }

        private void setComponentNames() {
            priceFTF.setName("ftf.price");
            operatorCB.setName("cb.operator");
        }

        /**
         * Returns the raw text, which updateActionFromPanel parses with Double.valueOf.
         */
        public String getPrice() {
            return priceFTF.getText();
        }

        public void setPrice(String price) {
            priceFTF.setText(price);
        }

        /**
         * Index 0 is increment and 1 is decrement, following the order of operatorSelections.
         */
        public int getPriceOperatorIndex() {
            return operatorCB.getSelectedIndex();
        }

        public void setPriceOperatorIndex(int index) {
            operatorCB.setSelectedIndex(index);
        }

        /**
         * Changes only the value passed to validation, not the shown text, so callers also call
         * setPrice.
         */
        public void setDefaultPrice(Double defaultPrice) {
            this.defaultPrice = defaultPrice;
        }
    }

    /**
     * Same shape as the price increment/decrement panel, but for a whole number of ticks, with two
     * extra lines of explanatory text.
     */
    private class TickIncDecPricePanel extends JPanel {
        /**
         * Starts at 0, shown as "0".
         */
        private Integer defaultTicks = Integer.valueOf("0");
        private final String[] operatorSelections = new String[]{INC_LABEL, DEC_LABEL};
        JFormattedTextField tickFTF = null;
        JComboBox operatorCB = null;

        public TickIncDecPricePanel() {
            init();
        }

        private void init() {
            initControls();
            initLayout();
            initListeners();
            setComponentNames();

            View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
        }

        private void initControls() {
            tickFTF = new JFormattedTextField();
            tickFTF.setText(defaultTicks.toString());
            operatorCB = new JComboBox<>();

            List<String> items = new ArrayList<>(Arrays.asList(operatorSelections));

            operatorCB.setModel(new DefaultComboBoxModel<>(items.toArray(new String[items.size()])));
        }

        private void initLayout() {
            setBorder(ViewUtil.getTitleBorder(TICK_INC_DEC_PRICE_ITEM));
            // The bottom spacer is 89px instead of 123px, because the inner grid has two extra
            // label rows.
            setLayout(new FormLayout("3px, 225dlu, 3px", "50px, default, 89px"));

            JPanel gridPane = new JPanel(new FormLayout(
                    "10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 3dlu, default, 10px:grow(70)",
                    "1px, default, 3dlu, default, 1dlu, default, 1px"));

            gridPane.add(new JLabel(TICK_INC_DEC_LABEL), cell.xy(2, 2));
            gridPane.add(tickFTF, cell.xy(4, 2));
            gridPane.add(operatorCB, cell.xy(6, 2));
            // xyw(2, 4, 6) spans six columns, 2 through 7, so the note and example lines run under
            // the label, the field and the combo box.
            gridPane.add(new JLabel(NOTE_LABEL), cell.xyw(2, 4, 6));
            gridPane.add(new JLabel(FOR_EXAMPLE_LABEL), cell.xyw(2, 6, 6));

            add(gridPane, cell.xy(2, 2));
        }

        private void initListeners() {
            tickFTF.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                    // defaultTicks is read at each focus loss, so setDefaultTicks after
                    // construction still applies.
                    OEActionUtil.validateIntValue((JFormattedTextField) e
                            .getSource(), defaultTicks.toString());
                }

                @Override
                public void focusGained(FocusEvent e) {
                    ((JFormattedTextField) e.getSource()).selectAll();
                }
            });
        }

        private void setComponentNames() {
            tickFTF.setName("ftf.tick");
            operatorCB.setName("cb.operator");
        }

        /**
         * Returns the raw text, which updateActionFromPanel parses with Integer.valueOf.
         */
        public String getTicks() {
            return tickFTF.getText();
        }

        public void setTicks(String ticks) {
            tickFTF.setText(ticks);
        }

        /**
         * Index 0 is increment and 1 is decrement, following the order of operatorSelections.
         */
        public int getTicksOperatorIndex() {
            return operatorCB.getSelectedIndex();
        }

        public void setTicksOperatorIndex(int index) {
            operatorCB.setSelectedIndex(index);
        }

        /**
         * Affects only the value passed to validation, not the shown text.
         */
        public void setDefaultTicks(Integer defaultTicks) {
            this.defaultTicks = defaultTicks;
        }
    }
}
