/*
 * Builds a stop-price editor for an order action, offering three ways to set the stop: a price
 * type with an operator and offset, a plain value with an increment or decrement choice, or a tick
 * count with an increment or decrement choice. A combo box at the top picks the mode, and its
 * listener swaps the matching inner panel into one shared grid cell, tracked by
 * currentActivePanel. On construction the panel reads the action's order attributes and selects
 * the mode whose attributes are present. updateActionFromPanel later writes the active panel's
 * values back and removes the other modes' attributes. The three inner panels share the outer
 * labels, selection arrays and CellConstraints instance.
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
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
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
 * Panel that create the appropriate sub-panel when selected
 * 
 */
class UpdateStopPricePanel extends JPanel
{
    /**
     * Shared by every instance. The instance label fields below read from it at construction, and
     * FIXED_STR reads from it at class initialisation, so a key missing from the bundle fails with
     * MissingResourceException at that point.
     */
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    /** Label used for stop price */
    private final String STOP_PRICE_LABEL = UpdateStopPricePanel.theStringBundle.getString("USPP_Stop_Price");

    /** Label used for stop price inc./dec. */
    private final String STOP_PRICE_INC_DEC_LABEL = UpdateStopPricePanel.theStringBundle.getString("USPP_Stop_Price_Inc_Dec");

    /** Label used for tick inc./dec. */
    private final String TICK_INC_DEC_LABEL = UpdateStopPricePanel.theStringBundle.getString("UPP_Tick_Inc_Dec");

    /** Label used for the update stop price header */
    private final String UPDATE_STOP_PRICE_LABEL = UpdateStopPricePanel.theStringBundle.getString("USPP_Update_Stop_Price");

    /** Label used for the static stop price item */
    private final String STATIC_STOP_PRICE_ITEM = UpdateStopPricePanel.theStringBundle.getString("USPP_Static_Stop_Price_Item");

    /** Label used for the static inc./dec. stop price item */
    private final String STATIC_INC_DEC_STOP_PRICE_ITEM = UpdateStopPricePanel.theStringBundle.getString("USPP_Static_Inc_Dec_Stop_Price_Item");

    /** Label used for the tick inc./dec. item */
    private final String TICK_INC_DEC_PRICE_ITEM = UpdateStopPricePanel.theStringBundle.getString("UPP_Tick_Inc_Dec_Price_Item");

    /** Label used for increment */
    private final String INC_LABEL = UpdateStopPricePanel.theStringBundle.getString("Generic_Inc");

    /** Label used for decrement */
    private final String DEC_LABEL = UpdateStopPricePanel.theStringBundle.getString("Generic_Dec");

    /** Label used for the note */
    private final String NOTE_LABEL = UpdateStopPricePanel.theStringBundle.getString("UPP_Note");

    /** Label used for the example */
    private final String FOR_EXAMPLE_LABEL = UpdateStopPricePanel.theStringBundle.getString("UPP_For_Example");

    /** Label used for fixed */
    private static final String FIXED_STR = UpdateStopPricePanel.theStringBundle.getString("Generic_Fixed");

    /** Bid String */
    private static final String BID_STR = FieldIDBundle.BID_STRING;

    /** Ask String */
    private static final String ASK_STR = FieldIDBundle.ASK_STRING;

    /** Mid String */
    private static final String MID_STR = FieldIDBundle.MID_STRING;

    /** Last String */
    private static final String LAST_STR = FieldIDBundle.LAST_STRING;

    /** PClose String */
    private static final String PCLOSE_STR = FieldIDBundle.PCLOSE_STRING;

    /** Last + String */
    private static final String LAST_PLUS_STR = FieldIDBundle.LAST_PLUS_STRING;

    /** Stop price types */
    private final String[] stopPriceSelections = { STATIC_STOP_PRICE_ITEM, STATIC_INC_DEC_STOP_PRICE_ITEM, TICK_INC_DEC_PRICE_ITEM };

    /** Price types */
    private final String[] priceSelections = { UpdateStopPricePanel.ASK_STR, UpdateStopPricePanel.BID_STR, UpdateStopPricePanel.LAST_STR, UpdateStopPricePanel.LAST_PLUS_STR,
            UpdateStopPricePanel.MID_STR, UpdateStopPricePanel.PCLOSE_STR, UpdateStopPricePanel.FIXED_STR };

    /** operator types */
    private final String[] operatorSelections = { "+", "-", "*", "/" };

    /** Cell constraints */
    CellConstraints cell = new CellConstraints();

    /**
     * Mode selector whose items are the three labels of stopPriceSelections, in that order; its
     * action listener is what swaps the visible sub-panel.
     */
    private JComboBox stopPriceTypesCB = null;

    /**
     * All three sub-panels are built once in initControls and kept. Switching modes only detaches
     * and reattaches them, so values typed in a hidden panel survive a switch.
     */
    private StaticStopPricePanel staticStopPricePanel = null;

    private StaticIncDecStopPricePanel staticIncDecStopPricePanel = null;

    /**
     * The sub-panel currently attached at cell (2, 6). updateActionFromPanel decides which
     * attributes to write by its runtime type, not by the combo box text. It starts as
     * staticStopPricePanel.
     */
    private JPanel currentActivePanel = null;

    private TickIncDecPricePanel tickIncDecPricePanel = null;

    /**
     * Default constructor
     * 
     * @param neoPlugin
     *            pre-populated action
     */
    public UpdateStopPricePanel(final NeoPlugin neoPlugin)
    {
        // init must run first: updatePanelFromAction writes into the sub-panels built by
        // initControls and relies on the listener from initListeners to swap in the panel for the
        // mode it selects.
        init();
        updatePanelFromAction(neoPlugin);
    }

    /**
     * Initializes the panel
     */
    private void init()
    {
        // Order matters: the layout adds the controls created here, and the listeners and names
        // are attached to those same instances.
        initControls();
        initLayout();
        initListeners();
        setComponentNames();
        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    /**
     * Initializes all the controls
     */
    private void initControls()
    {
        stopPriceTypesCB = new JComboBox();
        List<String> items = new ArrayList<String>(Arrays.asList(this.stopPriceSelections));
        stopPriceTypesCB.setModel(new DefaultComboBoxModel(items.toArray(new String[items.size()])));
        staticStopPricePanel = new StaticStopPricePanel();
        staticIncDecStopPricePanel = new StaticIncDecStopPricePanel();
        tickIncDecPricePanel = new TickIncDecPricePanel();
    }

    /**
     * Layout controls
     */
    private void initLayout()
    {
        // Outer grid puts the header in row 2, the mode combo box in row 4 and the active
        // sub-panel in row 6, whose fill alignment lets the sub-panel take the cell's full height.
        setLayout(new FormLayout("1dlu, default, 1dlu", "1dlu, 10dlu, 3dlu, default, 3dlu, fill:default, 1dlu"));
        // The combo box sits in column 2 after a fixed 70px leading column, which indents it under
        // the header.
        JPanel gridPane = new JPanel(new FormLayout("70px, default", "1px, default, 1px"));
        // The one cell instance is reused for every add in this class and its inner panels; each
        // xy or xyw call resets it just before the add that uses it.
        gridPane.add(stopPriceTypesCB, cell.xy(2, 2));
        NLabel headerLabel = new NLabel(UPDATE_STOP_PRICE_LABEL);
        headerLabel.setFontBold();
        add(headerLabel, cell.xy(2, 2));
        add(gridPane, cell.xy(2, 4));
        add(staticStopPricePanel, cell.xy(2, 6));
        // The static panel is the default both here and in the combo box, whose first item is
        // STATIC_STOP_PRICE_ITEM, so display and selection agree before any event fires.
        currentActivePanel = staticStopPricePanel;
    }

    /**
     * Call-back listeners
     */
    private void initListeners()
    {
        stopPriceTypesCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                Object obj = e.getSource();
                if (obj instanceof JComboBox)
                {
                    // Items are matched by string equality against the localized labels, so the
                    // three bundle strings must be distinct; if two were equal, the earlier branch
                    // would always win.
                    String selectedItem = (String) stopPriceTypesCB.getSelectedItem();

                    if (selectedItem.equals(STATIC_STOP_PRICE_ITEM))
                    {
                        // Removing before adding keeps exactly one sub-panel in the shared cell.
                        // Re-selecting the current mode removes and re-adds the same panel.
                        remove(currentActivePanel);
                        add(staticStopPricePanel, cell.xy(2, 6));
                        currentActivePanel = staticStopPricePanel;
                    }
                    else if (selectedItem.equals(STATIC_INC_DEC_STOP_PRICE_ITEM))
                    {
                        remove(currentActivePanel);
                        add(staticIncDecStopPricePanel, cell.xy(2, 6));
                        currentActivePanel = staticIncDecStopPricePanel;
                    }
                    else if (selectedItem.equals(TICK_INC_DEC_PRICE_ITEM))
                    {
                        remove(currentActivePanel);
                        add(tickIncDecPricePanel, cell.xy(2, 6));
                        currentActivePanel = tickIncDecPricePanel;
                    }

                    // Adding or removing children does not re-lay out a visible container, so the
                    // panel is invalidated, validated and repainted to show the new sub-panel at
                    // once.
                    invalidate();
                    validate();
                    repaint();
                }
            }
        });
    }

    /**
     * Sets all the component names
     */
    private void setComponentNames()
    {
        stopPriceTypesCB.setName("cb.stop.price.types");
    }

    /**
     * Update the panel from a pre-populated action
     * 
     * @param action
     *            PRE-populated action
     */
    private void updatePanelFromAction(final NeoPlugin action)
    {
        // A null action, or an action with null attributes, leaves every control at its built-in
        // default with the static mode showing.
        if (action != null)
        {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null)
            {
                // These are the same IDs that updateActionFromPanel writes, so a saved action
                // reloads into the mode it was saved from. Each cast assumes the stored attribute
                // has that class.
                IntegerAttribute tickIncrementAttribute = (IntegerAttribute) attributes.get(61757);
                IntegerAttribute tickOperatorAttribute = (IntegerAttribute) attributes.get(61756);
                StringAttribute stopPriceTypeAttribute = (StringAttribute) attributes.get(61752);
                DoubleAttribute stopPriceOffsetAttribute = (DoubleAttribute) attributes.get(63);
                IntegerAttribute stopPriceOperatorAttribute = (IntegerAttribute) attributes.get(65283);

                // Branches are tried in order, so the first match decides the mode. For example,
                // an action holding the offset and operator but no type skips this branch and
                // opens in inc./dec. mode, which is exactly the set updateActionFromPanel leaves
                // for that mode. An action holding only the tick pair falls to the third branch.
                if (stopPriceOffsetAttribute != null && stopPriceOperatorAttribute != null && stopPriceTypeAttribute != null)
                {
                    staticStopPricePanel.setStopPriceOffset(stopPriceOffsetAttribute.getDouble());
                    staticStopPricePanel.setDefaultStopPrice(stopPriceOffsetAttribute.getDouble());
                    // setSelectedIndex throws IllegalArgumentException for an index outside the
                    // combo box, so the stored operator must be 0 to 3, indexing "+", "-", "*",
                    // "/".
                    staticStopPricePanel.setStopPriceOperatorIndex(stopPriceOperatorAttribute.getInteger());
                    // A type string matching none of priceSelections leaves the current selection
                    // unchanged, since a non-editable JComboBox ignores items outside its model.
                    staticStopPricePanel.setStopPriceType(stopPriceTypeAttribute.getString());
                    // Selecting the mode fires the mode listener registered in init, which swaps
                    // this sub-panel into view.
                    stopPriceTypesCB.setSelectedItem(STATIC_STOP_PRICE_ITEM);
                }
                else if (stopPriceOffsetAttribute != null && stopPriceOperatorAttribute != null)
                {
                    Double price = stopPriceOffsetAttribute.getDouble();
                    // Double.toString sets the text, so an offset of 1.5 appears as "1.5" and 2
                    // appears as "2.0".
                    staticIncDecStopPricePanel.setStopPrice(price.toString());
                    staticIncDecStopPricePanel.setDefaultStopPrice(price);
                    // Index 0 is the increment label and 1 the decrement label; any other value
                    // except -1 makes setSelectedIndex throw IllegalArgumentException.
                    staticIncDecStopPricePanel.setStopPriceOperatorIndex(stopPriceOperatorAttribute.getInteger());
                    stopPriceTypesCB.setSelectedItem(STATIC_INC_DEC_STOP_PRICE_ITEM);
                }
                else if (tickIncrementAttribute != null && tickOperatorAttribute != null)
                {
                    Integer ticks = tickIncrementAttribute.getInteger();
                    // The count is shown as plain integer text, so 5 ticks appear as "5".
                    tickIncDecPricePanel.setTicks(ticks.toString());
                    tickIncDecPricePanel.setDefaultTicks(ticks);
                    tickIncDecPricePanel.setTicksOperatorIndex(tickOperatorAttribute.getInteger());
                    stopPriceTypesCB.setSelectedItem(TICK_INC_DEC_PRICE_ITEM);
                }
                else
                {
                    // With none of the attribute sets present, the static mode is shown with its
                    // built-in defaults.
                    stopPriceTypesCB.setSelectedItem(STATIC_STOP_PRICE_ITEM);
                }
            }
        }
    }

    /**
     * Update the given action from the panel
     * 
     * @param action
     *            an action
     */
    public void updateActionFromPanel(final NeoPlugin action)
    {
        if (action != null)
        {
            // Attributes are written into the action's own map with put, so an existing value
            // under the same ID is replaced.
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            // Dispatch is on the attached panel's type rather than on the combo text; if
            // currentActivePanel matched none of the three, nothing would be written.
            if (currentActivePanel instanceof StaticStopPricePanel)
            {
                StaticStopPricePanel staticStopPricePanel = (StaticStopPricePanel) currentActivePanel;

                // The price type is stored as its display string, such as the Fixed label, which
                // setStopPriceType later reselects by equality.
                StringAttribute priceTypeAttribute = new StringAttribute(61752,
                        staticStopPricePanel.getStopPriceType());
                attributes.put(priceTypeAttribute.getID(), priceTypeAttribute);

                // Stores the position in the "+", "-", "*", "/" list, for example 1 for "-". This
                // happens even when Fixed has disabled the operator box.
                IntegerAttribute priceOperatorAttribute = new IntegerAttribute(65283,
                        staticStopPricePanel.getStopPriceOperatorIndex());
                attributes.put(priceOperatorAttribute.getID(), priceOperatorAttribute);

                DoubleAttribute priceOffsetAttribute = new DoubleAttribute(63, staticStopPricePanel.getStopPriceOffset());
                attributes.put(priceOffsetAttribute.getID(), priceOffsetAttribute);

                // Remove the tick based attributes
                attributes.remove(61757);
                // With the tick pair gone, the saved action carries only this mode's attributes.
                // The loader would pick the static branch anyway, since it is tested first and the
                // type is present.
                attributes.remove(61756);

            }
            else if (currentActivePanel instanceof StaticIncDecStopPricePanel)
            {
                StaticIncDecStopPricePanel staticIncDecStopPricePanel = (StaticIncDecStopPricePanel) currentActivePanel;

                // The text is parsed as is: "1.25" gives 1.25, and text Double.valueOf cannot
                // parse, such as an empty field, throws NumberFormatException out of this method.
                Double stopPrice = Double.valueOf(staticIncDecStopPricePanel.getStopPrice());
                DoubleAttribute stopPriceAttribute = new DoubleAttribute(63, stopPrice.doubleValue());
                attributes.put(stopPriceAttribute.getID(), stopPriceAttribute);

                int index = staticIncDecStopPricePanel.getStopPriceOperatorIndex();
                IntegerAttribute stopPriceAttributeOperator = new IntegerAttribute(65283, index);
                attributes.put(stopPriceAttributeOperator.getID(), stopPriceAttributeOperator);

                // Remove the tick based attributes and the stop price type
                attributes.remove(61757);
                // Dropping the price type is what marks this mode: with offset and operator
                // present but no type, updatePanelFromAction reaches its second branch and reopens
                // in inc./dec. mode.
                attributes.remove(61752);
                attributes.remove(61756);

            }
            else if (currentActivePanel instanceof TickIncDecPricePanel)
            {
                TickIncDecPricePanel tickIncDecPricePanel = (TickIncDecPricePanel) currentActivePanel;

                // Integer.valueOf accepts only whole numbers, so "3" gives 3, while "1.5" or an
                // empty field throws NumberFormatException.
                Integer ticks = Integer.valueOf(tickIncDecPricePanel.getTicks());
                IntegerAttribute tickIncrementAttribute = new IntegerAttribute(61757, ticks.intValue());
                attributes.put(tickIncrementAttribute.getID(), tickIncrementAttribute);

                int index = tickIncDecPricePanel.getTicksOperatorIndex();
                IntegerAttribute ticksAttributeOperator = new IntegerAttribute(61756, index);
                attributes.put(ticksAttributeOperator.getID(), ticksAttributeOperator);

                // Remove the stop price based attributes
                attributes.remove(63);
                // All three stop-price attributes go, because the loader tests the offset and
                // operator before the tick pair and would otherwise reopen a tick setting in a
                // stop-price mode.
                attributes.remove(61752);
                attributes.remove(65283);

            }
        }
    }

    /**
     * Panel that contains the static stop price
     * 
     */
    class StaticStopPricePanel extends JPanel
    {
        /** Current default stop price */
        private Double defaultStopPrice = Double.valueOf(".00");

        /**
         * Price source choice over priceSelections; selecting the Fixed entry disables operatorCB
         * through the item listener.
         */
        private JComboBox stopPriceTypeCB = null;

        /**
         * Operator box over "+", "-", "*", "/"; only its index is read and written.
         */
        private JComboBox operatorCB = null;

        private PriceIncrementEditor stopPriceOffsetSpinner = null;

        /**
         * Default constructor
         */
        public StaticStopPricePanel()
        {
            init();
        }

        /**
         * Initializes the panel
         */
        private void init()
        {
            // Same order as the outer init: controls exist before layout, listeners and names use
            // them.
            initControls();
            initLayout();
            initListeners();
            setComponentNames();
            View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
        }

        /**
         * Initializes all the controls
         */
        private void initControls()
        {
            // The outer array is copied into a list and back into a new array, so the combo box
            // gets its own array holding the same strings in the same order.
            List<String> items = new ArrayList<String>(Arrays.asList(UpdateStopPricePanel.this.priceSelections));
            stopPriceTypeCB = new JComboBox(items.toArray(new String[items.size()]));

            items = new ArrayList<String>(Arrays.asList(UpdateStopPricePanel.this.operatorSelections));
            operatorCB = new JComboBox(items.toArray(new String[items.size()]));

            // The spinner starts at defaultStopPrice, which is 0.0 from ".00", because
            // setDefaultStopPrice can only be called after construction.
            stopPriceOffsetSpinner = new PriceIncrementEditor(defaultStopPrice.doubleValue(), false, 0.01, false);
        }

        /**
         * Lay out the panel
         */
        private void initLayout()
        {
            // The title border uses the same label as the mode item, so the boxed heading matches
            // the selection.
            setBorder(ViewUtil.getTitleBorder(STATIC_STOP_PRICE_ITEM));
            setLayout(new FormLayout("3px, 225dlu, 3px", "50px, default, 123px"));
            // The label is right-aligned in column 2, with type, operator and offset in columns 4,
            // 6 and 8. The growing outer columns center the row.
            JPanel gridPane = new JPanel(new FormLayout("10px:grow(70), right:default, 2dlu, 48dlu, 2dlu, 35dlu, 2dlu, 60dlu, 10px:grow(70)",
                    "1px, default, 3dlu, default, 1px"));

            gridPane.add(new JLabel(STOP_PRICE_LABEL), cell.xy(2, 2));
            gridPane.add(stopPriceTypeCB, cell.xy(4, 2));
            gridPane.add(operatorCB, cell.xy(6, 2));
            gridPane.add(stopPriceOffsetSpinner, cell.xy(8, 2));
            add(gridPane, cell.xy(2, 2));

        }

        /**
         * Call-back listeners
         */
        private void initListeners()
        {
            // An ItemListener fires both for the deselected old item and the selected new one, and
            // the handler ignores which. Swing sends the deselection first, so the final state
            // follows the new item: switching from Ask to Fixed enables the box for Ask, then
            // disables it for Fixed.
            stopPriceTypeCB.addItemListener(new ItemListener()
            {
                public void itemStateChanged(final ItemEvent event)
                {
                    Object item = event.getItem();
                    if (item instanceof String)
                    {
                        String selectedItem = (String) item;
                        // Compares against the localized Fixed label, ignoring case; every other
                        // price type keeps the operator usable.
                        if (selectedItem.equalsIgnoreCase(FIXED_STR))
                        {
                            operatorCB.setEnabled(false);
                        }
                        else
                        {
                            operatorCB.setEnabled(true);
                        }

                    }
                }
            });
        }

        /**
         * Sets all the component names
         */
        private void setComponentNames()
        {
            // The operator box in each of the three sub-panels is named "cb.operator", so names
            // are unique only within a sub-panel.
            stopPriceTypeCB.setName("cb.price.type");
            operatorCB.setName("cb.operator");
            stopPriceOffsetSpinner.setName("spinner.price.offset");
        }

        /**
         * @return Returns the selected stop price type.
         */
        public String getStopPriceType()
        {
            // The box starts on the first price type, so this is non-null unless the selection was
            // cleared.
            return (String) stopPriceTypeCB.getSelectedItem();
        }

        /**
         * @param priceType
         *            The priceType to set.
         */
        public void setStopPriceType(final String priceType)
        {
            stopPriceTypeCB.setSelectedItem(priceType);
        }

        /**
         * @return Returns the selected operator.
         */
        public int getStopPriceOperatorIndex()
        {
            // Returns -1 when nothing is selected, otherwise 0 to 3.
            return operatorCB.getSelectedIndex();
        }

        /**
         * @param operator
         *            The operator to set.
         */
        public void setStopPriceOperatorIndex(final int operator)
        {
            operatorCB.setSelectedIndex(operator);
        }

        /**
         * @return Returns the stop price offset.
         */
        public double getStopPriceOffset()
        {
            // Read by updateActionFromPanel and stored as the offset attribute.
            return stopPriceOffsetSpinner.getPrice();
        }

        /**
         * @param stopPriceOffset
         *            The stopPriceOffset to set.
         */
        public void setStopPriceOffset(final double stopPriceOffset)
        {
            stopPriceOffsetSpinner.setPrice(stopPriceOffset);
        }

        /**
         * Sets the default stop price
         * 
         * @param defaultStopPrice
         *            default stop price
         */
        public void setDefaultStopPrice(final Double defaultStopPrice)
        {
            this.defaultStopPrice = defaultStopPrice;
        }
    }

    /**
     * Panel that contains the static inc/dec stop price offset
     * 
     */
    class StaticIncDecStopPricePanel extends JPanel
    {
        /** Current default stop price */
        private Double defaultStopPrice = Double.valueOf(".00");

        /** operator types */
        private final String[] operatorSelections = { INC_LABEL, DEC_LABEL };

        /**
         * Free-text stop value, parsed only when updateActionFromPanel runs.
         */
        JFormattedTextField stopPriceFTF = null;

        /**
         * Holds two items, increment then decrement, taken from this class's own
         * operatorSelections, which hides the outer four-operator array.
         */
        JComboBox operatorCB = null;

        /**
         * Default constructor
         */
        public StaticIncDecStopPricePanel()
        {
            init();
        }

        /**
         * Initializes the panel
         */
        private void init()
        {
            initControls();
            initLayout();
            initListeners();
            setComponentNames();
            View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
        }

        /**
         * Initializes all the controls
         */
        private void initControls()
        {
            stopPriceFTF = new JFormattedTextField();
            // Shows the default as Double text, "0.0" for the initial ".00".
            stopPriceFTF.setText(defaultStopPrice.toString());
            operatorCB = new JComboBox();
            List<String> items = new ArrayList<String>(Arrays.asList(operatorSelections));
            operatorCB.setModel(new DefaultComboBoxModel(items.toArray(new String[items.size()])));
        }

        /**
         * Lay out the panel
         */
        private void initLayout()
        {
            setBorder(ViewUtil.getTitleBorder(STATIC_INC_DEC_STOP_PRICE_ITEM));
            setLayout(new FormLayout("3px, 225dlu, 3px", "50px, default, 123px"));
            // The field column is filled and bounded between 150px and 200px, so the text field's
            // width stays in that range whatever its preferred size.
            JPanel gridPane = new JPanel(new FormLayout("10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], " + "3dlu, default, 10px:grow(70)",
                    "1px, default, 3dlu, default, 1px"));

            gridPane.add(new JLabel(STOP_PRICE_INC_DEC_LABEL), cell.xy(2, 2));
            gridPane.add(stopPriceFTF, cell.xy(4, 2));
            gridPane.add(operatorCB, cell.xy(6, 2));
            add(gridPane, cell.xy(2, 2));
        }

        /**
         * Call-back listeners
         */
        private void initListeners()
        {
            // On entry all text is selected so typing replaces it. On exit the field and the
            // current default, as text, are handed to OEActionUtil.validateDoubleValue.
            stopPriceFTF.addFocusListener(new FocusListener()
            {
                public void focusLost(final FocusEvent e)
                {
                    // defaultStopPrice is read at the moment focus is lost, so the value set from
                    // the loaded action through setDefaultStopPrice is the one passed.
                    OEActionUtil.validateDoubleValue((JFormattedTextField) e.getSource(), defaultStopPrice.toString());
                }

                public void focusGained(final FocusEvent e)
                {
                    ((JFormattedTextField) e.getSource()).selectAll();
                }
            });
        }

        /**
         * Sets all the component names
         */
        private void setComponentNames()
        {
            stopPriceFTF.setName("ftf.stop.price");
            operatorCB.setName("cb.operator");
        }

        /**
         * @return Returns the stop price.
         */
        public String getStopPrice()
        {
            // Returns the raw text unparsed; updateActionFromPanel does the conversion.
            return stopPriceFTF.getText();
        }

        /**
         * @param stopPrice
         *            The stop price to set.
         */
        public void setStopPrice(final String stopPrice)
        {
            stopPriceFTF.setText(stopPrice);
        }

        /**
         * @return Returns the selected operator.
         */
        public int getStopPriceOperatorIndex()
        {
            return operatorCB.getSelectedIndex();
        }

        /**
         * @param index
         *            The operator index to set.
         */
        public void setStopPriceOperatorIndex(final int index)
        {
            // setSelectedIndex throws IllegalArgumentException for anything but -1, 0 or 1 here.
            operatorCB.setSelectedIndex(index);
        }

        /**
         * Sets the default stop price
         * 
         * @param defaultStopPrice
         *            default stop price
         */
        public void setDefaultStopPrice(final Double defaultStopPrice)
        {
            this.defaultStopPrice = defaultStopPrice;
        }
    }

    /**
     * Panel that contains the tick inc/dec stop price offset
     * 
     */
    class TickIncDecPricePanel extends JPanel
    {
        /** Current default number of ticks */
        private Integer defaultTicks = Integer.valueOf("0");

        /** operator types */
        private final String[] operatorSelections = { INC_LABEL, DEC_LABEL };

        /**
         * Free-text tick count, parsed with Integer.valueOf on save.
         */
        JFormattedTextField tickFTF = null;

        JComboBox operatorCB = null;

        /**
         * Default constructor
         */
        public TickIncDecPricePanel()
        {
            init();
        }

        /**
         * Initializes the panel
         */
        private void init()
        {
            initControls();
            initLayout();
            initListeners();
            setComponentNames();
            View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
        }

        /**
         * Initializes all the controls
         */
        private void initControls()
        {
            tickFTF = new JFormattedTextField();
            // Starts as "0" from the default of zero ticks.
            tickFTF.setText(defaultTicks.toString());
            operatorCB = new JComboBox();
            List<String> items = new ArrayList<String>(Arrays.asList(operatorSelections));
            operatorCB.setModel(new DefaultComboBoxModel(items.toArray(new String[items.size()])));
        }

        /**
         * Lay out the panel
         */
        private void initLayout()
        {
            setBorder(ViewUtil.getTitleBorder(TICK_INC_DEC_PRICE_ITEM));
            // The bottom row is 89px rather than the 123px of the other sub-panels, because this
            // grid holds two extra rows for the note and example.
            setLayout(new FormLayout("3px, 225dlu, 3px", "50px, default, 89px"));
            JPanel gridPane = new JPanel(new FormLayout("10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], "
                    + "3dlu, default, 10px:grow(70)", "1px, default, 3dlu, default, 1dlu, default, 1px"));

            gridPane.add(new JLabel(TICK_INC_DEC_LABEL), cell.xy(2, 2));
            gridPane.add(tickFTF, cell.xy(4, 2));
            gridPane.add(operatorCB, cell.xy(6, 2));
            // The note and example labels span six columns, from the label column through the
            // operator column.
            gridPane.add(new JLabel(NOTE_LABEL), cell.xyw(2, 4, 6));
            gridPane.add(new JLabel(FOR_EXAMPLE_LABEL), cell.xyw(2, 6, 6));
            add(gridPane, cell.xy(2, 2));
        }

        /**
         * Call-back listeners
         */
        private void initListeners()
        {
            tickFTF.addFocusListener(new FocusListener()
            {
                public void focusLost(final FocusEvent e)
                {
                    // Same pattern as the stop price field, but uses the integer check and
                    // defaultTicks as text.
                    OEActionUtil.validateIntValue((JFormattedTextField) e.getSource(), defaultTicks.toString());
                }

                public void focusGained(final FocusEvent e)
                {
                    ((JFormattedTextField) e.getSource()).selectAll();
                }
            });
        }

        /**
         * Sets all the component names
         */
        private void setComponentNames()
        {
            tickFTF.setName("ftf.tick");
            operatorCB.setName("cb.operator");
        }

        /**
         * @return Returns the number of ticks.
         */
        public String getTicks()
        {
            return tickFTF.getText();
        }

        /**
         * @param ticks
         *            The number of ticks to set.
         */
        public void setTicks(final String ticks)
        {
            tickFTF.setText(ticks);
        }

        /**
         * @return Returns the selected operator.
         */
        public int getTicksOperatorIndex()
        {
            // Returns 0 for increment and 1 for decrement; the caller stores it under the tick
            // operator ID.
            return operatorCB.getSelectedIndex();
        }

        /**
         * @param index
         *            The operator index to set.
         */
        public void setTicksOperatorIndex(final int index)
        {
            operatorCB.setSelectedIndex(index);
        }

        /**
         * Sets the default number of ticks
         * 
         * @param defaultTicks
         *            default ticks
         */
        public void setDefaultTicks(final Integer defaultTicks)
        {
            this.defaultTicks = defaultTicks;
        }
    }
}
