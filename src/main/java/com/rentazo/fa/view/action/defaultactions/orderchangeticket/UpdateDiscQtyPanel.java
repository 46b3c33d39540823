/*
 * Builds a Swing editor that sets a whole-number quantity on a NeoPlugin action, either as a fixed
 * value or paired with an increment or decrement operator. A combo box picks the mode, and its
 * listener swaps one of two inner panels into the form's bottom row and records it in
 * currentActivePanel. The constructor loads attributes 159 and 61738 from the action into the
 * panels and selects the matching mode. updateActionFromPanel later reads back only the active
 * panel and writes those IDs into the action's OrderAttributes. The inner panels read the outer
 * class's strings and its shared CellConstraints, so they are built only after the outer fields
 * are set.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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
 * Holds one mode selector and at most one visible mode panel; both panel instances live for the
 * whole life of the editor, so values typed in one survive switching to the other and back.
 */
class UpdateDiscQtyPanel extends JPanel
{
    /**
     * Loaded once for the class; a missing key makes getString throw MissingResourceException when
     * an instance is created.
     */
    private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class
            .getName());

    // Strings displayed
    private final String DISC_QTY_LABEL = theStringBundle.getString("UDQP_DiscQty");
    private final String DISC_QTY_INC_DEC_LABEL = theStringBundle
            .getString("UDQP_DiscQty_Inc_Dec");
    private final String UPDATE_DISC_QTY_LABEL = theStringBundle
            .getString("UDQP_Update_DiscQty");
    private final String STATIC_DISC_QTY_ITEM = theStringBundle
            .getString("UDQP_Static_DiscQty_Item");
    private final String STATIC_INC_DEC_DISC_QTY_ITEM = theStringBundle
            .getString("UDQP_Static_Inc_Dec_DiscQty_Item");
    private final String INC_LABEL = theStringBundle.getString("Generic_Inc");
    private final String DEC_LABEL = theStringBundle.getString("Generic_Dec");

    /**
     * Array order fixes the combo indices: 0 is the fixed-value item, 1 the increment/decrement
     * item. It is declared after both strings because instance initializers run top to bottom.
     */
    private final String[] discQtySelections = { STATIC_DISC_QTY_ITEM, STATIC_INC_DEC_DISC_QTY_ITEM };

    // Helper Classes
    private CellConstraints cell = new CellConstraints();

    // Main Panel Components
    private JComboBox discQtyTypesCB = null;
    /**
     * Created once in initControls and reused on every switch, never rebuilt.
     */
    private StaticDiscQtyPanel staticDiscQtyPanel = null;
    private StaticIncDiscQtyPanel staticIncDecDiscQtyPanel = null;

    // 'Actual' panel displayed by the user
    private JPanel currentActivePanel = null;

    /**
     * Constructor which initializes the Panel.
     *
     * @param neoPlugin
     */
    public UpdateDiscQtyPanel(NeoPlugin neoPlugin)
    {
        // init must run first: the combo, both panels and the combo listener have to exist,
        // because updatePanelFromAction relies on that listener to put a panel on screen.
        init();

        updatePanelFromAction(neoPlugin);
    }

    /**
     * Internal Method to perform Initialization.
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
     * Internal Method for Layout.
     */
    private void initLayout()
    {
        // Content sits in column 2 between 1dlu margins; rows 2, 4 and 6 hold the header, the
        // combo grid and the active mode panel, and row 6 fills its height.
        this.setLayout(new FormLayout("1dlu, default, 1dlu", "1dlu, 10dlu, 3dlu, default, 3dlu, fill:default, 1dlu"));
        // The 70px first column indents the combo, which sits in column 2.
        JPanel gridPane = new JPanel(new FormLayout("70px, default", "1px, default, 1px"));

        gridPane.add(discQtyTypesCB, cell.xy(2, 2));

        NLabel headerLabel = new NLabel(UPDATE_DISC_QTY_LABEL);
        headerLabel.setFontBold();

        this.add(headerLabel, cell.xy(2, 2));
        this.add(gridPane, cell.xy(2, 4));
    }

    /**
     * Internal Method for Listener Instantiation.
     */
    private void initListeners()
    {
        discQtyTypesCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Object obj = e.getSource();

                if (obj instanceof JComboBox)
                {
                    String selectedItem = (String) discQtyTypesCB.getSelectedItem();

                    // Container.remove does nothing for a component that is not a child, so the
                    // first switch, when no panel is shown yet, needs no special case.
                    if (selectedItem.equals(STATIC_DISC_QTY_ITEM))
                    {
                        UpdateDiscQtyPanel.this.remove(staticIncDecDiscQtyPanel);
                        UpdateDiscQtyPanel.this.add(staticDiscQtyPanel, cell.xy(2, 6));
                        currentActivePanel = staticDiscQtyPanel;
                    }
                    else if (selectedItem.equals(STATIC_INC_DEC_DISC_QTY_ITEM))
                    {
                        UpdateDiscQtyPanel.this.remove(staticDiscQtyPanel);
                        UpdateDiscQtyPanel.this.add(staticIncDecDiscQtyPanel, cell.xy(2, 6));
                        currentActivePanel = staticIncDecDiscQtyPanel;
                    }

                    // After the add and remove the layout is stale; validate lays out row 6 again
                    // and repaint draws it, otherwise the old panel can stay on screen.
                    UpdateDiscQtyPanel.this.invalidate();
                    UpdateDiscQtyPanel.this.validate();
                    UpdateDiscQtyPanel.this.repaint();
                }
            }
        });
    }

    /**
     * Internal Method for Instantiation of Controls.
     */
    private void initControls()
    {
        discQtyTypesCB = new JComboBox();
        List<String> items = new ArrayList<String>(Arrays.asList(discQtySelections));
        // The model preselects the first item, but the listener is not attached yet, so no panel
        // is added here; a panel appears only when a later selection fires the listener.
        discQtyTypesCB.setModel(new DefaultComboBoxModel<String>(items.toArray(new String[items.size()])));

        staticDiscQtyPanel = new StaticDiscQtyPanel();
        staticIncDecDiscQtyPanel = new StaticIncDiscQtyPanel();
    }

    /**
     * Internal Method for Component Naming.
     */
    private void setComponentNames()
    {
        discQtyTypesCB.setName("cb.disc.qty.types");
    }

    /**
     * Internal Method for parsing the Action and setting the data appropriately on the Panel.
     *
     * @param action
     */
    private void updatePanelFromAction(NeoPlugin action)
    {
        // With a null action, or null attributes below, setSelectedItem is never called, so no
        // panel is added and currentActivePanel stays null; updateActionFromPanel then writes
        // nothing until the user picks a mode.
        if (action != null)
        {
            // setting default values in Fields;
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();

            if (attributes != null)
            {
                // The same two IDs that updateActionFromPanel writes, so a saved action reloads
                // into the mode it was saved from.
                IntegerAttribute discQtyAttribute = (IntegerAttribute) attributes
                        .get(159);
                IntegerAttribute operatorAttribute = (IntegerAttribute) attributes
                        .get(61738);

                // Both IDs present means increment/decrement mode. Example: 159 = 5 and 61738 = 1
                // gives the inc/dec panel the text "5", a default of 5 and the DEC_LABEL operator,
                // while the fixed-value panel keeps "0".
                if ((discQtyAttribute != null) && (operatorAttribute != null))
                {
                    Integer discQty = discQtyAttribute.getInteger();

                    staticIncDecDiscQtyPanel.setDiscQty(discQty.toString());
                    staticIncDecDiscQtyPanel.setDefaultDiscQty(discQty);

                    // Goes straight to setSelectedIndex; with two operators, JComboBox accepts
                    // only -1, 0 or 1 and throws IllegalArgumentException for any other value.
                    int index = operatorAttribute.getInteger();
                    staticIncDecDiscQtyPanel.setDiscQtyOperatorIndex(index);

                    // JComboBox fires its action event on setSelectedItem even when the item is
                    // already selected, so the listener always runs here and swaps in the panel.
                    discQtyTypesCB.setSelectedItem(STATIC_INC_DEC_DISC_QTY_ITEM);
                }
                else
                {
                    // Reached with only 159 present, or with neither; with neither, the
                    // fixed-value panel keeps its text "0" and default 0.
                    if (discQtyAttribute != null)
                    {
                        Integer discQty = discQtyAttribute.getInteger();

                        staticDiscQtyPanel.setDiscQty(discQty.toString());
                        staticDiscQtyPanel.setDefaultDiscQty(discQty);
                    }

                    discQtyTypesCB.setSelectedItem(STATIC_DISC_QTY_ITEM);
                }
            }
        }
    }

    /**
     * Method to update Action with information provided on the Panel.
     *
     * @param action
     */
    public void updateActionFromPanel(NeoPlugin action)
    {
        // A null action is ignored; nothing on the panel is read.
        if (action != null)
        {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();

            // Only the panel currently shown is read. Static mode writes just ID 159, and an
            // operator entry already on the action is removed.
            if (currentActivePanel instanceof StaticDiscQtyPanel)
            {
                StaticDiscQtyPanel staticDiscQtyPanel = (StaticDiscQtyPanel) currentActivePanel;
                // Integer.valueOf needs the field text to be a plain decimal int, otherwise it
                // throws NumberFormatException before any attribute is written.
                Integer discQty = Integer.valueOf(staticDiscQtyPanel.getDiscQty());
                IntegerAttribute discretionQtyAttribute = new IntegerAttribute(159,
                        discQty.intValue());
                attributes.put(Integer.valueOf(discretionQtyAttribute.getID()), discretionQtyAttribute);
                attributes.remove(Integer.valueOf(61738));
            }
            else if (currentActivePanel instanceof StaticIncDiscQtyPanel)
            {
                StaticIncDiscQtyPanel staticIncDiscQtyPanel = (StaticIncDiscQtyPanel) currentActivePanel;
                Integer discQty = Integer.valueOf(staticIncDiscQtyPanel.getDiscQty());
                IntegerAttribute discretionQtyAttribute = new IntegerAttribute(159,
                        discQty.intValue());
                attributes.put(Integer.valueOf(discretionQtyAttribute.getID()), discretionQtyAttribute);

                // Gives 0 for INC_LABEL, 1 for DEC_LABEL and -1 when nothing is selected; the
                // number is stored as it is and fed back to setDiscQtyOperatorIndex on the next
                // load.
                int index = staticIncDiscQtyPanel.getDiscQtyOperatorIndex();
                IntegerAttribute discQtyOperatorAttribute = new IntegerAttribute(
                        61738, index);
                attributes.put(Integer.valueOf(discQtyOperatorAttribute.getID()), discQtyOperatorAttribute);
            }
        }
    }

    /**
     * Static Panel to select Static Discretion Quantity
     */
    class StaticDiscQtyPanel extends JPanel
    {
        // Default value
        private Integer defaultDiscQty = Integer.valueOf("0");

        // Panel Controls
        private JFormattedTextField discQtyFTF = null;

        /**
         * init reads outer strings and the shared cell, so this panel can only be built from an
         * outer instance whose fields are already set.
         */
        public StaticDiscQtyPanel()
        {
            init();
        }

        /**
         * Private Method to perform Initialization.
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
         * Private Method for Initialization of Layout.
         */
        private void initLayout()
        {
            // The title matches the combo item, so the frame names the mode that is chosen.
            this.setBorder(ViewUtil.getTitleBorder(STATIC_DISC_QTY_ITEM));

            // Fixed 50px and 123px rows pad the content row vertically inside the 225dlu-wide
            // column.
            this.setLayout(new FormLayout("3px, 225dlu, 3px", "50px, default, 123px"));
            // Growing outer margins centre the right-aligned label and the field; the field is
            // between 150px and 200px wide.
            JPanel gridPane = new JPanel(
                    new FormLayout("10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 10px:grow(70)",
                            "1px, default, 3dlu, default, 1px"));
            gridPane.add(new JLabel(DISC_QTY_LABEL), cell.xy(2, 2));
            gridPane.add(discQtyFTF, cell.xy(4, 2));

            this.add(gridPane, cell.xy(2, 2));
        }

        /**
         * Private Method for Listeners.
         */
        private void initListeners()
        {
            discQtyFTF.addFocusListener(new FocusListener()
            {
                public void focusLost(FocusEvent e)
                {
                    // The default is read when focus is lost, not when the listener is made, so a
                    // value set later by setDefaultDiscQty is the one passed.
                    OEActionUtil.validateIntValue((JFormattedTextField) e.getSource(), defaultDiscQty.toString());
                }

                public void focusGained(FocusEvent e)
                {
                    ((JFormattedTextField) e.getSource()).selectAll();
                }
            });
        }

        /**
         * Private Method for Initialization of Controls.
         */
        private void initControls()
        {
            discQtyFTF = new JFormattedTextField();
            // The field shows "0" until updatePanelFromAction calls setDiscQty.
            discQtyFTF.setText(defaultDiscQty.toString());
        }

        /**
         * Private Method for Component Naming.
         */
        private void setComponentNames()
        {
            discQtyFTF.setName("ftf.disc.qty");
        }

        /**
         * Public Utility Get Method for Discretion Quantity.
         *
         * @return String value of Disc. Qty.
         */
        public String getDiscQty()
        {
            return discQtyFTF.getText();
        }

        /**
         * Public Utility Set Method for Discretion Quantity.
         *
         * @param discQty
         */
        public void setDiscQty(String discQty)
        {
            discQtyFTF.setText(discQty);
        }

        /**
         * Public Utility to set default Discretion Quantity.
         *
         * @param defaultQty
         */
        public void setDefaultDiscQty(Integer defaultQty)
        {
            // Changes only the fallback text given to the focus-loss check; the field's current
            // text is left as it is.
            defaultDiscQty = defaultQty;
        }
    }

    /**
     * Panel to increment or decrement the Discretion Quantity
     */
    class StaticIncDiscQtyPanel extends JPanel
    {
        // Default value and operator choices
        private Integer defaultDiscQty = Integer.valueOf("0");
        /**
         * Index 0 is INC_LABEL and 1 is DEC_LABEL; these indices are what attribute 61738 stores.
         */
        private final String[] operatorSelections = { INC_LABEL, DEC_LABEL };

        // Panel Controls
        private JFormattedTextField discQtyFTF = null;
        private JComboBox operatorCB = null;

        public StaticIncDiscQtyPanel()
        {
            init();
        }

        /**
         * Private Method to perform Initialization.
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
         * Private Method for Initialization of Layout.
         */
        private void initLayout()
        {
            this.setBorder(ViewUtil.getTitleBorder(STATIC_INC_DEC_DISC_QTY_ITEM));

            this.setLayout(new FormLayout("3px, 225dlu, 3px", "50px, default, 123px"));
            // Same frame as the fixed-value panel, plus column 6 for the operator combo, after a
            // 3dlu gap, beside the field.
            JPanel gridPane = new JPanel(
                    new FormLayout(
                            "10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 3dlu, default, 10px:grow(70)",
                            "1px, default, 3dlu, default, 1px"));

            gridPane.add(new JLabel(DISC_QTY_INC_DEC_LABEL), cell.xy(2, 2));
            gridPane.add(discQtyFTF, cell.xy(4, 2));
            gridPane.add(operatorCB, cell.xy(6, 2));

            this.add(gridPane, cell.xy(2, 2));
        }

        /**
         * Private Method for Listeners.
         */
        private void initListeners()
        {
            discQtyFTF.addFocusListener(new FocusListener()
            {
                public void focusLost(FocusEvent e)
                {
                    // As in the fixed-value panel, the default is read when focus is lost, so it
                    // follows later setDefaultDiscQty calls.
                    OEActionUtil.validateIntValue((JFormattedTextField) e.getSource(), defaultDiscQty.toString());
                }

                public void focusGained(FocusEvent e)
                {
                    ((JFormattedTextField) e.getSource()).selectAll();
                }
            });
        }

        /**
         * Private Method for Initialization of Controls.
         */
        private void initControls()
        {
            discQtyFTF = new JFormattedTextField();
            discQtyFTF.setText(defaultDiscQty.toString());

            operatorCB = new JComboBox();
            List<String> items = new ArrayList<String>(Arrays.asList(operatorSelections));
            // The first operator starts selected, so a panel the action never set reports index 0.
            operatorCB.setModel(new DefaultComboBoxModel<String>(items.toArray(new String[items.size()])));
        }

        /**
         * Private Method for Component Naming.
         */
        private void setComponentNames()
        {
            discQtyFTF.setName("ftf.disc.qty");
            operatorCB.setName("cb.operator");
        }

        /**
         * Public Utility Get Method for Discretion Quantity.
         *
         * @return String value of Disc. Qty.
         */
        public String getDiscQty()
        {
            return discQtyFTF.getText();
        }

        /**
         * Public Utility Set Method for Discretion Quantity.
         *
         * @param discQty
         */
        public void setDiscQty(String discQty)
        {
            discQtyFTF.setText(discQty);
        }

        /**
         * Public Utility Get Method for Discretion Quantity Operator Combo Index.
         *
         * @return Index.
         */
        public int getDiscQtyOperatorIndex()
        {
            // Used by updateActionFromPanel as the value for attribute 61738.
            return operatorCB.getSelectedIndex();
        }

        /**
         * Public Utility Set Method for Discretion Quantity Operator Combo Index.
         */
        public void setDiscQtyOperatorIndex(int index)
        {
            // Throws IllegalArgumentException below -1 or at 2 and above; -1 clears the selection.
            operatorCB.setSelectedIndex(index);
        }

        /**
         * Public Utility to set default Discretion Quantity.
         *
         * @param defaultQty
         */
        public void setDefaultDiscQty(Integer defaultQty)
        {
            // Like the fixed-value panel, this changes only the fallback text for the focus-loss
            // check.
            defaultDiscQty = defaultQty;
        }
    }
}
