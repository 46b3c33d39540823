/*
 * Builds an editor panel for a min fill setting on an order action, with a combo box that switches
 * between a plain min fill form and an increment/decrement form that adds an operator choice. The
 * constructor builds the controls, then reads attribute 172 and, if present, 61740 from the action
 * to fill the matching inner panel and select its combo item. That selection fires the combo
 * listener, which swaps the inner panel into the bottom cell and records it as currentActivePanel.
 * updateActionFromPanel later writes back only the values of whichever panel currentActivePanel
 * holds, so it depends on that listener having run.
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

class UpdateMinFillPanel extends JPanel {

    /**
     * Loaded once per class; each getString below throws MissingResourceException if its key is
     * missing, which would fail construction.
     */
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    private final String MIN_FILL_LABEL = theStringBundle.getString("UMFP_Min_Fill");
    private final String MIN_FILL_INC_DEC_LABEL = theStringBundle.getString("UMFP_Min_Fill_Inc_Dec");

    private final String UPDATE_MIN_FILL_LABEL = theStringBundle.getString("UMFP_Update_Min_Fill");

    private final String STATIC_MIN_FILL_ITEM = theStringBundle.getString("UMFP_Static_Min_Fill_Item");
    private final String STATIC_INC_DEC_MIN_FILL_ITEM = theStringBundle.getString("UMFP_Static_Inc_Dec_Min_Fill_Item");

    private final String INC_LABEL = theStringBundle.getString("Generic_Inc");
    private final String DEC_LABEL = theStringBundle.getString("Generic_Dec");

    /**
     * The order fixes the combo entries: the first entry, the plain form, is the one
     * DefaultComboBoxModel selects initially.
     */
    private final String[] minFillSelections = {STATIC_MIN_FILL_ITEM, STATIC_INC_DEC_MIN_FILL_ITEM};

    /**
     * Shared by this panel and by both inner panels' initLayout calls, which reach it through
     * UpdateMinFillPanel.this.
     */
    CellConstraints cell;

    private JComboBox minFillTypesCB = null;

    private StaticMinFillPanel staticMinFillPanel = null;
    private StaticIncMinFillPanel staticIncDecMinFillPanel = null;

    /**
     * Stays null until the combo listener fires; updateActionFromPanel chooses what to write by
     * its runtime type and writes nothing while it is null.
     */
    private JPanel currentActivePanel = null;

    public UpdateMinFillPanel(final NeoPlugin action) {

        super();
        // Must be assigned before init, because initControls builds the inner panels, whose
        // constructors lay themselves out with this cell.
        this.cell = new CellConstraints();

        // Runs before updatePanelFromAction, which needs the combo and the inner panels to exist.
        init();

        //set the panel based on the contents of the action
        updatePanelFromAction(action);
    }

    private void init() {

        // Controls come first because layout, listeners and names all dereference them; the font
        // change runs last so it reaches every added child.
        initControls();
        initLayout();
        initListeners();

        setComponentNames();

        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    private void initControls() {

        this.minFillTypesCB = new JComboBox();

        final List<String> items = new ArrayList<String>(Arrays.asList(this.minFillSelections));
        this.minFillTypesCB.setModel(new DefaultComboBoxModel(items.toArray(new String[items.size()])));

        this.staticMinFillPanel = new StaticMinFillPanel();
        this.staticIncDecMinFillPanel = new StaticIncMinFillPanel();
    }

    private void initLayout() {

        // Row 2 holds the header, row 4 the combo and row 6 the swappable inner panel, with fill
        // so the panel takes the row's height.
        setLayout(new FormLayout("1dlu, default, 1dlu", "1dlu, 10dlu, 3dlu, default, 3dlu, fill:default, 1dlu"));

        final JPanel gridPane = new JPanel(new FormLayout("70px, default", "1px, default, 1px"));

        gridPane.add(this.minFillTypesCB, this.cell.xy(2, 2));

        NLabel headerLabel = new NLabel(UPDATE_MIN_FILL_LABEL);
        headerLabel.setFontBold();

        // Uses the same xy(2, 2) as the combo, but in this panel's grid rather than in gridPane's.
        add(headerLabel, this.cell.xy(2, 2));
        add(gridPane, this.cell.xy(2, 4));
        // The plain form is shown first to match the combo's default selection, although
        // currentActivePanel is not set until the listener runs.
        add(this.staticMinFillPanel, this.cell.xy(2, 6));
    }

    /**
     * Swaps the active sub panel whenever the min fill type selection changes.
     */
    private void initListeners() {

        this.minFillTypesCB.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {

                final Object obj = e.getSource();
                if (obj instanceof JComboBox) {
                    final String selectedItem = (String)UpdateMinFillPanel.this.minFillTypesCB.getSelectedItem();

                    // The selected text from the shared bundle decides the branch; a selection
                    // matching neither label leaves the panels as they are.
                    if (selectedItem.equals(STATIC_MIN_FILL_ITEM)) {

                        // Removing the panel that is not currently a child has no effect, so each
                        // branch works whichever panel was showing.
                        remove(UpdateMinFillPanel.this.staticIncDecMinFillPanel);
                        add(UpdateMinFillPanel.this.staticMinFillPanel, UpdateMinFillPanel.this.cell.xy(2, 6));

                        UpdateMinFillPanel.this.currentActivePanel = UpdateMinFillPanel.this.staticMinFillPanel;

                    } else if (selectedItem.equals(STATIC_INC_DEC_MIN_FILL_ITEM)) {

                        remove(UpdateMinFillPanel.this.staticMinFillPanel);
                        add(UpdateMinFillPanel.this.staticIncDecMinFillPanel, UpdateMinFillPanel.this.cell.xy(2, 6));

                        UpdateMinFillPanel.this.currentActivePanel = UpdateMinFillPanel.this.staticIncDecMinFillPanel;
                    }

                    // Without revalidation the swapped panel would keep the old layout and would
                    // not be painted until something else triggered it.
                    invalidate();
                    validate();
                    repaint();
                }
            }
        });
    }

    /**
     * Fills the inner panels from the action's attributes and picks the combo item; a null action
     * or a null attribute map selects nothing, which leaves currentActivePanel null.
     */
    private void updatePanelFromAction(final NeoPlugin action) {
        if (action != null) {
            final OrderAttributes attributes = (OrderAttributes)action.getAttributes();
            if (null != attributes) {
                //get the min fill config...
                final IntegerAttribute minFillAttribute = (IntegerAttribute)attributes.get(172);
                //this will tell me if this is inc dec type of min fill...
                final IntegerAttribute operatorAttribute = (IntegerAttribute)attributes.get(61740);

                // If both attributes are present, the increment/decrement form is chosen; if only
                // 172 is present, the plain form is chosen with that value; if neither is present,
                // the plain form stays at its default of 0. For example, 172 = 5 and 61740 = 1
                // shows 5 with the second operator label selected.
                if ((null != minFillAttribute) && (null != operatorAttribute)) {
                    //then we are dealing with the static inc dec min fill

                    final Integer minFill = minFillAttribute.getInteger();
                    this.staticIncDecMinFillPanel.setMinFill(minFill.toString());
                    // The default is set to the loaded value as well as the text, so focus-loss
                    // validation is given the loaded number instead of 0.
                    this.staticIncDecMinFillPanel.setDefaultMinFill(minFill);

                    // Used directly as the operator combo index: 0 is the increment label and 1
                    // the decrement label, and values outside -1..1 make setSelectedIndex throw.
                    final int index = operatorAttribute.getInteger();
                    this.staticIncDecMinFillPanel.setMinFillOperatorIndex(index);

                    //now set the static min fill item
                    this.minFillTypesCB.setSelectedItem(STATIC_INC_DEC_MIN_FILL_ITEM);

                } else {
                    //only deal with plain min fill
                    if (null != minFillAttribute) {
                        final Integer minFill = minFillAttribute.getInteger();
                        this.staticMinFillPanel.setMinFill(minFill.toString());
                        this.staticMinFillPanel.setDefaultMinFill(minFill);
                    }

                    // setSelectedItem always fires an action event, here as in the branch above,
                    // so the listener runs, swaps in the chosen panel and sets currentActivePanel.
                    this.minFillTypesCB.setSelectedItem(STATIC_MIN_FILL_ITEM);
                }
            }
        }
    }

    /**
     * Writes only the active panel's values into the action's attribute map. The plain form writes
     * 172 alone and removes any existing 61740 entry from the map.
     */
    public void updateActionFromPanel(final NeoPlugin action) {

        if (action != null) {
            final OrderAttributes attributes = (OrderAttributes)action.getAttributes();

            if (this.currentActivePanel instanceof StaticMinFillPanel) {
                //static min fill is active...
                final StaticMinFillPanel staticMinFillPanel = (StaticMinFillPanel)this.currentActivePanel;

                // Integer.valueOf throws NumberFormatException if the field text is not a whole
                // number, for example empty text or 5.5.
                Integer minFill = Integer.valueOf(staticMinFillPanel.getMinFill());
                IntegerAttribute minFillAttribute;

                minFillAttribute = new IntegerAttribute(172, minFill.intValue());
                attributes.put(Integer.valueOf(minFillAttribute.getID()), minFillAttribute);
                attributes.remove(Integer.valueOf(61740));

            } else if (this.currentActivePanel instanceof StaticIncMinFillPanel) {
                //static increment decrement is active
                final StaticIncMinFillPanel staticIncDecPanel = (StaticIncMinFillPanel)this.currentActivePanel;

                Integer minFill = Integer.valueOf(staticIncDecPanel.getMinFill());
                IntegerAttribute minFillAttribute;

                minFillAttribute = new IntegerAttribute(172, minFill.intValue());
                // put replaces any previous 172 entry; the operator is written next under 61740,
                // taken from the combo's current index.
                attributes.put(Integer.valueOf(minFillAttribute.getID()), minFillAttribute);

                int operatorIndex = staticIncDecPanel.getMinFillOperatorIndex();

                IntegerAttribute minFillOperatorAttribute;

                minFillOperatorAttribute = new IntegerAttribute(61740, operatorIndex);
                attributes.put(Integer.valueOf(minFillOperatorAttribute.getID()), minFillOperatorAttribute);
            }
        }
    }

    private void setComponentNames() {
        this.minFillTypesCB.setName("cb.min.fill.types");
    }

    /**
     * Plain form: one text field whose defaultMinFill is passed to validation when focus leaves
     * the field.
     */
    class StaticMinFillPanel extends JPanel {

        /**
         * Stays 0 until updatePanelFromAction supplies the loaded value.
         */
        private Integer defaultMinFill = Integer.valueOf("0");

        JFormattedTextField minFillFTF = null;

        public StaticMinFillPanel() {
            super();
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

            this.minFillFTF = new JFormattedTextField();
            // Runs in the constructor, before any setDefaultMinFill call, so the field starts as
            // 0; loaded values reach it through setMinFill.
            this.minFillFTF.setText(this.defaultMinFill.toString());
        }

        private void initLayout() {

            setBorder(ViewUtil.getTitleBorder(STATIC_MIN_FILL_ITEM));
            // The fixed 50px and 123px rows pad the form above and below its single content row.
            setLayout(new FormLayout("3px, 225dlu, 3px", "50px, default, 123px"));

            // The label sits right-aligned in column 2 and the field in column 4, sized between
            // 150px and 200px; the outer grow columns centre the pair.
            final JPanel gridPane = new JPanel(new FormLayout("10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 10px:grow(70)",
            "1px, default, 3dlu, default, 1px"));

            gridPane.add(new JLabel(MIN_FILL_LABEL), UpdateMinFillPanel.this.cell.xy(2, 2));
            gridPane.add(this.minFillFTF, UpdateMinFillPanel.this.cell.xy(4, 2));

            add(gridPane, UpdateMinFillPanel.this.cell.xy(2, 2));
        }

        private void initListeners() {

            this.minFillFTF.addFocusListener(new FocusListener() {

                @Override
                public void focusLost(final FocusEvent e) {

                    // defaultMinFill is read when focus is lost, so a default set after
                    // construction is the one passed.
                    OEActionUtil.validateIntValue((JFormattedTextField)e.getSource(), StaticMinFillPanel.this.defaultMinFill.toString());
                }

                // Selecting all text on focus lets a newly typed number replace the old one.
                @Override
                public void focusGained(final FocusEvent e) {

                    ((JFormattedTextField)e.getSource()).selectAll();
                }
            });
        }

        private void setComponentNames() {

            this.minFillFTF.setName("ftf.min.fill");
        }

        /**
         * Returns the raw text; parsing happens in updateActionFromPanel.
         */
        public String getMinFill() {
            return this.minFillFTF.getText();
        }

        public void setMinFill(final String minFill) {
            this.minFillFTF.setText(minFill);
        }

        public void setDefaultMinFill(final Integer defaultMinFill) {
            this.defaultMinFill = defaultMinFill;
        }
    }

    /**
     * Increment/decrement form: the same field and validation as the plain form, plus an operator
     * combo whose selected index is saved under 61740.
     */
    class StaticIncMinFillPanel extends JPanel {

        private Integer defaultMinFill = Integer.valueOf("0");

        /**
         * This order defines the stored index: 0 for INC_LABEL, 1 for DEC_LABEL.
         */
        private final String[] operatorSelections = {INC_LABEL, DEC_LABEL};

        JFormattedTextField minFillFTF = null;
        JComboBox operatorCB = null;

        public StaticIncMinFillPanel() {
            super();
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

            this.minFillFTF = new JFormattedTextField();
            this.minFillFTF.setText(this.defaultMinFill.toString());

            this.operatorCB = new JComboBox();
            final List<String> items = new ArrayList<String>(Arrays.asList(this.operatorSelections));
            this.operatorCB.setModel(new DefaultComboBoxModel(items.toArray(new String[items.size()])));
        }

        private void initLayout() {

            setBorder(ViewUtil.getTitleBorder(STATIC_INC_DEC_MIN_FILL_ITEM));
            setLayout(new FormLayout("3px, 225dlu, 3px", "50px, default, 123px"));

            // Two extra columns place the operator combo after the field, at column 6.
            final JPanel gridPane = new JPanel(new FormLayout("10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 3dlu, default, 10px:grow(70)",
            "1px, default, 3dlu, default, 1px"));

            gridPane.add(new JLabel(MIN_FILL_INC_DEC_LABEL), UpdateMinFillPanel.this.cell.xy(2, 2));
            gridPane.add(this.minFillFTF, UpdateMinFillPanel.this.cell.xy(4, 2));
            gridPane.add(this.operatorCB, UpdateMinFillPanel.this.cell.xy(6, 2));

            add(gridPane, UpdateMinFillPanel.this.cell.xy(2, 2));
        }

        private void initListeners() {

            this.minFillFTF.addFocusListener(new FocusListener() {

                @Override
                public void focusLost(final FocusEvent e) {

                    OEActionUtil.validateIntValue((JFormattedTextField)e.getSource(), StaticIncMinFillPanel.this.defaultMinFill.toString());
                }

                @Override
                public void focusGained(final FocusEvent e) {

                    ((JFormattedTextField)e.getSource()).selectAll();
                }
            });
        }

        private void setComponentNames() {
            this.minFillFTF.setName("ftf.min.fill");
            this.operatorCB.setName("cb.operator");

        }

        public String getMinFill() {
            return this.minFillFTF.getText();
        }

        public void setMinFill(final String minFill) {
            this.minFillFTF.setText(minFill);
        }

        /**
         * getSelectedIndex returns -1 when nothing is selected.
         */
        public int getMinFillOperatorIndex() {
            return this.operatorCB.getSelectedIndex();
        }

        /**
         * setSelectedIndex throws IllegalArgumentException for an index below -1 or at or above
         * the item count.
         */
        public void setMinFillOperatorIndex(final int index) {
            this.operatorCB.setSelectedIndex(index);
        }

        public void setDefaultMinFill(final Integer defaultMinFill) {
            this.defaultMinFill = defaultMinFill;
        }
    }
}
