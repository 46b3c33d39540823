/*
 * Builds an editable alert-rule form: a symbol field, two field combo boxes joined by a comparison
 * operator, an arithmetic operator and a numeric value, plus an optional preview row.
 * PreviewTextListener copies each edit into the ruleValues array, indexed by Rule ordinal.
 * setPreviewString then classifies the rule, sets the ready/incomplete status and rewrites the
 * preview label from that array. clearCriteria and editRule reset or load the same array and the
 * combo selections, and getCriteriaList packs it into an AlertDataModel only when the status is
 * ready.
 */
package com.rentazo.fa.view.alert;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.alert.AlertDataModel;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.autocomplete.AlertAutoCompleteComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Text set in code on symbolField or valueField does not reach ruleValues, because those two
 * fields are read only on key release; code that sets them must also call setRuleValue, as
 * clearCriteria does.
 */
public class RuleCriteriaView extends JPanel {
    /**
     * Static fields initialise in textual order, so this handler must be declared before the
     * localized constants that are looked up through it.
     */
    protected static ResourceHandler theStringBundle =
        ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                           IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    // localized strings start here
    protected static final String SYMBOL_STRING = theStringBundle.getString("ACEDSymbol_String");
    protected static final String FIELD1_STRING = theStringBundle.getString("ACEDField1String");
    protected static final String BORDER1_STRING = theStringBundle.getString("ACEDBorder1_String");
    protected static final String BORDER2_STRING = theStringBundle.getString("ACEDBorder2_String");
    protected static final String CONDITION_STRING = theStringBundle.getString("ACEDConditionString");
    protected static final String FIELD2_STRING = theStringBundle.getString("ACEDField2String");
    protected static final String MATH_STRING = theStringBundle.getString("ACEDMathString");
    protected static final String VALUE_STRING = theStringBundle.getString("ACEDValueString");
    protected static final String INCOMPLETE_ALERT_TITLE = theStringBundle.getString("ACED_IncompleteAlertTitle");
    protected static final String INCOMPLETE_ALERT_MSG = theStringBundle.getString("ACED_IncompleteAlertMsg");
    /**
     * Status label texts that setStatus uses for ready and incomplete rules.
     */
    protected static final String READY_STRING = theStringBundle.getString("ACED_Ready");
    protected static final String INCOMPLETE_STRING = theStringBundle.getString("ACED_Incomplete");
    // defaults here
    protected static final String EMPTY_STRING = "";
    /**
     * Matches the blank first entry of MATH_LIST; setPreviewString treats a value equal to it as
     * empty, because item events store combo items untrimmed.
     */
    protected static final String SPACE = " ";
    // condition type used when no rule is entered
    public static final int NO_RULE_TYPE = -999;

    // member variables start here
    protected String borderTitle = EMPTY_STRING;
    /**
     * Last value passed to setStatus; getCriteriaList returns null while it is false.
     */
    protected boolean alertStatus = false;
    /**
     * Kind of rule found by setPreviewString: 0 math, 1 field-to-field, 2 field-to-value, -1
     * incomplete, NO_RULE_TYPE when both fields are blank.
     */
    protected int conditionType = 0;

    // symbol field
    protected AlertSymbolField symbolField;
    // value field
    protected AlertNumberField valueField;
    // comboboxes
    protected AlertAutoCompleteComboBox fieldOneComboBox, conditionComboBox, fieldTwoComboBox, mathComboBox;
    // preview screen
    protected JLabel criteriaStr = new JLabel(EMPTY_STRING), statusStr = new JLabel(EMPTY_STRING);
    // rule values of this view, indexed by Rule ordinal
    private final String[] ruleValues = new String[Rule.values().length];

    /**
     * When false the preview panel is not built, but criteriaStr and statusStr already exist from
     * their initialisers, so status and preview updates still write safely to labels that are
     * never shown.
     */
    protected boolean doPreview = false;
    /**
     * When false, the symbol column is left empty and a blank symbol still counts as given in
     * setPreviewString.
     */
    protected boolean showSymbolField = true;

    /**
     * Operators offered by the condition combo; clearCriteria selects index 0, "<".
     */
    private static final String CONDITION_LIST[] = { "<", "<=", "=", ">", ">=", };
    /**
     * The first entry is a single space meaning no arithmetic; trimmed, it becomes the empty
     * string that leaves isMath false.
     */
    private static final String MATH_LIST[] = { " ", "%", "*", "+", "-", "/", };

    /**
       constructor
     */
    public RuleCriteriaView(boolean doPreview, boolean showSymbolField, String title) {
        this.doPreview = doPreview;
        this.showSymbolField = showSymbolField;
        // A null title falls back to the localized default border text.
        if(title != null)
            init(title);
        else
            init(BORDER1_STRING);
    }

    /**
     * Moves keyboard focus to the first field combo, where a rule starts.
     */
    public void resetFocus() {
       fieldOneComboBox.requestFocus();
    }


    /**
       sets up all gui components
     */
    private void init(String title) {
        // A single growing column: the criteria panel goes in row 1 and the preview in row 3, with
        // a 2dlu gap between.
        FormLayout layout = new FormLayout("p:grow", "p, 2dlu, p");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(getCriteriaPanel(), cc.xy(1, 1));
        if(doPreview)
           builder.add(getPreviewPanel(), cc.xy(1, 3));
        add(builder.getPanel(), BorderLayout.CENTER);
        setBorder(ViewDefaults.getTitleBorder(title));
        // Must run after both panels are built, since it writes to every widget and to statusStr
        // and then computes the first preview from the reset values.
        clearCriteria();
        // Names can only be set once the widgets exist, which is why this comes after panel
        // construction.
        addComponentNames();
    }

    private void addComponentNames() {
        symbolField.setName("rules.field.symbol");
        valueField.setName("rules.field.value");
        fieldOneComboBox.setName("rules.combo.field.one");
        conditionComboBox.setName("rules.combo.field.condition");
        fieldTwoComboBox.setName("rules.combo.field.two");
        mathComboBox.setName("rules.combo.math");
    }


    /**
     * Replacing criteriaStr and statusStr here moves all later setText calls onto the labels in
     * this panel: criteria text in the centre, status text to its right.
     */
    private JPanel getPreviewPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(ViewDefaults.getTitleBorder(BORDER2_STRING));
        criteriaStr = new JLabel(EMPTY_STRING);
        statusStr = new JLabel(EMPTY_STRING);
        criteriaStr.setHorizontalAlignment(JLabel.CENTER);
        statusStr.setHorizontalAlignment(JLabel.CENTER);
        panel.add(criteriaStr, BorderLayout.CENTER);
        panel.add(statusStr, BorderLayout.EAST);
        return panel;
    }

    private JPanel getCriteriaPanel() {
        // Odd columns hold symbol, field one, condition, field two, math and value, with 2dlu
        // gaps; the symbol column grows and the value column is at least 10dlu wide.
        FormLayout layout = new FormLayout(
            "p:grow, 2dlu, p, 2dlu, p, 2dlu, p, 2dlu, p, 2dlu, [10dlu,p]", "p, 2dlu, fill:p");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        // Keeps the two field combos, columns 3 and 7, at equal width.
        layout.setColumnGroups(new int[][]{{3, 7}});

        // create components
        JLabel symbolLabel = new JLabel(SYMBOL_STRING);
        symbolField = new AlertSymbolField();
        symbolField.setColumns(6);

        JLabel fieldOneLabel = new JLabel(FIELD1_STRING);
        String fields[] = AlertTableInfo.getFieldsPlusBlankWithCustomer();

        // Orders field names in the autocomplete combos without regard to case; any pair that is
        // not two Strings compares as 1.
        Comparator cb = new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 instanceof String && o2 instanceof String) {
                    return ((String)o1).compareToIgnoreCase((String)o2);
                } else {
                    return 1;
                }
            }
        };
        fieldOneComboBox = new AlertAutoCompleteComboBox(fields, cb);
        JLabel conditionLabel = new JLabel(CONDITION_STRING);
        conditionComboBox = new AlertAutoCompleteComboBox(CONDITION_LIST);
        // Sizes the combo to fit the widest operator text.
        conditionComboBox.setPrototypeDisplayValue(" >= ");

        JLabel fieldTwoLabel = new JLabel(FIELD2_STRING);
        fieldTwoComboBox = new AlertAutoCompleteComboBox(fields, cb);

        JLabel mathLabel = new JLabel(MATH_STRING);
        mathComboBox = new AlertAutoCompleteComboBox(MATH_LIST);
        mathComboBox.setPrototypeDisplayValue(" % ");

        JLabel valueLabel = new JLabel(VALUE_STRING);
        // Shows up to ten fraction digits and drops trailing zeros, so 2.50 displays as 2.5.
        valueField = new AlertNumberField(new DecimalFormat("#.##########"));
        valueField.setColumns(6);
        // layout components
        if(showSymbolField) {
            builder.add(symbolLabel, cc.xy(1, 1));
            builder.add(symbolField, cc.xy(1, 3));
        }
        builder.add(fieldOneLabel, cc.xy(3, 1));
        builder.add(conditionLabel, cc.xy(5,1));
        builder.add(fieldTwoLabel, cc.xy(7, 1));
        builder.add(mathLabel, cc.xy(9, 1));
        builder.add(valueLabel, cc.xy(11, 1));

        builder.add(fieldOneComboBox, cc.xy(3, 3));
        builder.add(conditionComboBox, cc.xy(5,3));
        builder.add(fieldTwoComboBox, cc.xy(7,3));
        builder.add(mathComboBox, cc.xy(9,3));
        builder.add(valueField, cc.xy(11, 3));

        symbolField.setText(EMPTY_STRING);
        valueField.setText(EMPTY_STRING);
        // Index 1 is only a starting state; clearCriteria, which init runs next, sets index 0.
        fieldOneComboBox.setSelectedIndex(1);
        conditionComboBox.setSelectedIndex(0);
        fieldTwoComboBox.setSelectedIndex(0);
        mathComboBox.setSelectedIndex(0);

        fieldOneComboBox.setEditable(true);
        conditionComboBox.setEditable(true);
        fieldTwoComboBox.setEditable(true);
        mathComboBox.setEditable(true);

        // capture the current state of the components in the rule values
        setRuleValue(Rule.SYMBOL, symbolField.getSubscribeString());
        setRuleValue(Rule.FIELD1, (String)fieldOneComboBox.getSelectedItem());
        setRuleValue(Rule.CONDITION, (String)conditionComboBox.getSelectedItem());
        setRuleValue(Rule.FIELD2, ((String)fieldTwoComboBox.getSelectedItem()).trim());
        setRuleValue(Rule.MATH, ((String)mathComboBox.getSelectedItem()).trim());
        setRuleValue(Rule.VALUE, valueField.getText());

        // The symbol and value fields are read on key release; the combos report through item
        // events instead.
        symbolField.addKeyListener(new PreviewTextListener(Rule.SYMBOL));
        fieldOneComboBox.addItemListener(new PreviewTextListener(Rule.FIELD1));
        // When the editor text is cleared by hand, this selects index 0. If the selection changes,
        // an item event fires and FIELD1 follows the emptied editor.
        fieldOneComboBox.getActf().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                String text = fieldOneComboBox.getActf().getText();
                if(text == null ||text.isEmpty()) {
                    fieldOneComboBox.setSelectedIndex(0);
                }
            }
        });
        conditionComboBox.addItemListener(new PreviewTextListener(Rule.CONDITION));
        fieldTwoComboBox.addItemListener(new PreviewTextListener(Rule.FIELD2));
        // Applies the same reset to the second field combo.
        fieldTwoComboBox.getActf().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                String text = fieldTwoComboBox.getActf().getText();
                if(text == null ||text.isEmpty()) {
                    fieldTwoComboBox.setSelectedIndex(0);
                }
            }
        });
        mathComboBox.addItemListener(new PreviewTextListener(Rule.MATH));
        valueField.addKeyListener(new PreviewTextListener(Rule.VALUE));
        return builder.getPanel();
    }


    /**
     * Returns every widget to its first entry and empty text, then rebuilds ruleValues from them,
     * because setText and setValue on the two text fields fire no key events. The status and type
     * set here are recomputed by setPreviewString at the end.
     */
    public void clearCriteria() {
        symbolField.setText(EMPTY_STRING);
        valueField.setValue(null);
        fieldOneComboBox.setSelectedIndex(0);
        conditionComboBox.setSelectedIndex(0);
        fieldTwoComboBox.setSelectedIndex(0);
        mathComboBox.setSelectedIndex(0);
        setStatus(false);
        setConditionType(-1);

        // update rule values
        setRuleValue(Rule.SYMBOL, symbolField.getSubscribeString());
        setRuleValue(Rule.FIELD1, ((String)fieldOneComboBox.getSelectedItem()));
        setRuleValue(Rule.CONDITION, ((String)conditionComboBox.getSelectedItem()));
        setRuleValue(Rule.FIELD2, ((String)fieldTwoComboBox.getSelectedItem()).trim());
        setRuleValue(Rule.MATH, ((String)mathComboBox.getSelectedItem()).trim());
        setRuleValue(Rule.VALUE, valueField.getText());
        // update preview string
        setPreviewString();
    }


    /**
     * Loads a stored rule: rule values first, then combo selections. Setting the selections can
     * fire item events that rewrite the same values when a combo is unlocked.
     */
    public void editRule(AlertDataModel data) {
        setRuleValue(Rule.FIELD1, data.getField1());
        setRuleValue(Rule.CONDITION, data.getCondition());
        setRuleValue(Rule.VALUE, data.getValue());
        setRuleValue(Rule.FIELD2, data.getField2());
        setRuleValue(Rule.MATH, data.getMath());
        fieldOneComboBox.setSelectedItem(data.getField1());
        conditionComboBox.setSelectedItem(data.getCondition());
        fieldTwoComboBox.setSelectedItem(data.getField2());
        mathComboBox.setSelectedItem(data.getMath());

        // For an editable combo, a stored text that is not in the list leaves the index at -1, and
        // re-applying -1 clears the selection.
        fieldOneComboBox.setSelectedIndex(fieldOneComboBox.getSelectedIndex());
        conditionComboBox.setSelectedIndex(conditionComboBox.getSelectedIndex());
        // Field two and math fall back to index 0 when the stored text is not in their lists.
        if(fieldTwoComboBox.getSelectedIndex() == -1)
            fieldTwoComboBox.setSelectedIndex(0);
        else
            fieldTwoComboBox.setSelectedIndex(fieldTwoComboBox.getSelectedIndex());
        if(mathComboBox.getSelectedIndex() == -1)
            mathComboBox.setSelectedIndex(0);
        else
            mathComboBox.setSelectedIndex(mathComboBox.getSelectedIndex());
        // if there are enough fieldTwo/math selections to do it, render a value
            if(mathComboBox.getSelectedIndex() > 0 && fieldTwoComboBox.getSelectedIndex() > 0
               || (mathComboBox.getSelectedIndex() == 0 && fieldTwoComboBox.getSelectedIndex() == 0)) {
               // The value is kept only when math and field two are both chosen (index > 0, a math
               // rule) or both at index 0 (a value rule). For example, math at index 3 with field
               // two at 0 fits neither, so the value is cleared.
               valueField.setText( data.getValue());
            } else {
              // Clears the value both in this view and in the model passed in by the caller.
              setRuleValue(Rule.VALUE, "");
              data.setValue("");
            }
        setPreviewString();
    }


    /**
       updates the preview string and status of the string via a preview listener
     */
    protected void setPreviewString() {
        // parenthesize math criteria if a math value is entered, else do not parenthesize
        boolean isMath = false;
        boolean isField2 = false;
        boolean isField1 = false;
        boolean isSymbol = false;
        // A part counts as present when it is non-empty and not the single space of the blank math
        // entry.
        if(getRuleValue(Rule.MATH).length() > 0 && !(getRuleValue(Rule.MATH).equals(SPACE)))
            isMath = true;
        if(getRuleValue(Rule.FIELD2).length() > 0 && !(getRuleValue(Rule.FIELD2).equals(SPACE)))
            isField2 = true;
        if(getRuleValue(Rule.FIELD1).length() > 0 && !(getRuleValue(Rule.FIELD1).equals(SPACE)))
            isField1 = true;
        // With the symbol field hidden, a symbol is never required.
        if(getRuleValue(Rule.SYMBOL).length() > 0 || !showSymbolField)
            isSymbol = true;

        // With symbol and field one present: FIELD2 B, MATH + and VALUE 5 give type 0; FIELD2 B
        // alone gives 1; VALUE 5 alone gives 2; any other mix, such as MATH + without a value, is
        // incomplete.
        if(isSymbol && isField1) {
            // all or nothing...figure out what kind of rule you are trying to make
            if(getRuleValue(Rule.VALUE).length() > 0 && isMath && isField2) {
                setStatus(true);
                setConditionType(0); // math rule
            } else if(isField2 && !isMath && getRuleValue(Rule.VALUE).length() == 0) {
                setStatus(true);
                setConditionType(1); // simple rule
            } else if(getRuleValue(Rule.VALUE).length() > 0 && !isMath && !isField2) {
                setStatus(true);
                setConditionType(2); // value rule
            } else {
                setStatus(false);
                setConditionType(-1);
            }
        } else {
            // Without a symbol or field one, the rule is accepted only when both fields are blank,
            // as the no-rule case; for example, a blank symbol with field one A stays incomplete.
            if((getRuleValue(Rule.FIELD1).trim().length() == 0) && (getRuleValue(Rule.FIELD2).trim().length() == 0)) {
                setStatus(true);
                setConditionType(NO_RULE_TYPE); // no rule
            } else {
                setStatus(false);
                setConditionType(-1);
            }
        }
        String dispString = EMPTY_STRING;
        // Both patterns skip argument 0, the symbol, which is prefixed separately. For example, A,
        // >, B, +, 5 renders as A > (B + 5); without math, A > B leaves trailing spaces for the
        // empty parts.
        MessageFormat messageNonParen = new MessageFormat("{1} {2} {3} {4} {5}");
        MessageFormat message = new MessageFormat("{1} {2} ({3} {4} {5})");
        if(isMath)
           dispString = message.format(ruleValues);
        else
           dispString = messageNonParen.format(ruleValues);
        if(showSymbolField)
        {
            // The raw symbol is converted to its display form before being prefixed as "symbol :
            // rule".
            String displaySymbolString = getDisplaySymbolString(getRuleValue(Rule.SYMBOL));
            dispString = displaySymbolString + " : " + dispString;
        }
        criteriaStr.setText(dispString);
    }

    /**
     * Gets the display string for the given symbol
     */
    private String getDisplaySymbolString(String value) {
        // Returns the display string that SymbologyInfo produces for the raw subscribe string.
        String returnString = value;
        SymbologyInfo symbologyInfo = new SymbologyInfo(value);
        returnString = symbologyInfo.getDisplayString();
        return returnString;
    }

    private void setRuleValue(Rule rule, String value) {
        // Rule ordinals serve both as array indices and as MessageFormat argument numbers, so the
        // order of the Rule constants fixes the preview layout.
        ruleValues[rule.ordinal()] = value;
    }

    private String getRuleValue(Rule rule) {
        return ruleValues[rule.ordinal()];
    }

    protected void setStatus(boolean val) {
        // Ready is drawn in dark green and incomplete in red; alertStatus is the flag that
        // getStatus and getCriteriaList read.
        Color greenCol = new Color(2, 133, 68);
        alertStatus = val;
        if(val) {
            statusStr.setText(READY_STRING);
            statusStr.setForeground(greenCol);
        } else {
            statusStr.setText(INCOMPLETE_STRING);
            statusStr.setForeground(Color.red);
        }
    }

    public boolean getStatus() {
        return alertStatus;
    }

    protected void setConditionType(int type) {
        conditionType = type;
    }

    public int getConditionType() {
        return conditionType; // -999 when there is no rule
    }

    public String getCriteriaString() {
        // Returns the preview text as last set, including the symbol prefix when the symbol field
        // is shown.
        return criteriaStr.getText();
    }

    public AlertDataModel getCriteriaList() {

        // Copies every rule value and trims only the symbol; the widgets are not read here, so the
        // model reflects ruleValues.
        AlertDataModel data = new AlertDataModel();
        data.setSymbolData(getRuleValue(Rule.SYMBOL).trim());
        data.setField1(getRuleValue(Rule.FIELD1));
        data.setField2(getRuleValue(Rule.FIELD2));
        data.setCondition(getRuleValue(Rule.CONDITION));
        data.setMath(getRuleValue(Rule.MATH));
        data.setValue(getRuleValue(Rule.VALUE));
        data.setConditionType(conditionType);
        // An incomplete rule yields null, so callers must check the result. The no-rule case
        // counts as ready and returns a model of type NO_RULE_TYPE.
        if(!getStatus())
            data = null;
        return data;
    }

    // defines the syntax and order of the preview text
    private enum Rule {

        /**
         * Declaration order must match the argument numbers {1} to {5} in setPreviewString, with
         * SYMBOL at 0.
         */
        SYMBOL(), FIELD1(), CONDITION(), FIELD2(), MATH(), VALUE();
        /**
         * Stored on the enum constant itself, so there is one value per JVM, shared by every view;
         * each view keeps its own values in ruleValues.
         */
        private String value;

        public void setValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        public static String[] getValues() {
            // Collects the per-constant values in declaration order, separately from any view's
            // ruleValues.
            String[] ruleValues = new String[6];
            ruleValues[0] = Rule.SYMBOL.getValue();
            ruleValues[1] = Rule.FIELD1.getValue();
            ruleValues[2] = Rule.CONDITION.getValue();
            ruleValues[3] = Rule.FIELD2.getValue();
            ruleValues[4] = Rule.MATH.getValue();
            ruleValues[5] = Rule.VALUE.getValue();
            return ruleValues;
        }

    }

    // listens to text fields and performs some basic data formatting
    class PreviewTextListener implements KeyListener, ItemListener {
        /**
         * Chooses the branch in keyReleased and the combo whose lock is checked in
         * itemStateChanged.
         */
        Rule rule;


        public PreviewTextListener(Rule rule) {
            this.rule = rule;
        }


        public void keyPressed(KeyEvent e) {
        }


        /**
         * Only SYMBOL and VALUE copy text here; for the other rules, a key release only redraws
         * the preview.
         */
        public void keyReleased(KeyEvent e) {
            switch(rule) {
            case SYMBOL:
                setRuleValue(Rule.SYMBOL, symbolField.getSubscribeString());
                break;
            case VALUE:
                try {
                    // Non-empty text is parsed by commitEdit and stored as the parsed value's
                    // toString, not as the raw text. Empty text clears the value, so VALUE becomes
                    // the empty string.
                    if(valueField.getText().length() > 0) {
                        valueField.commitEdit();
                    } else {
                        valueField.setValue(null);
                    }
                    String tStr = EMPTY_STRING;
                    if(valueField.getValue() != null) {
                        tStr = valueField.getValue().toString();
                    }
                    setRuleValue(Rule.VALUE, tStr);
                } catch(ParseException e1) {
                    // keep the previous value if the text cannot be parsed
                }
                break;
            }
            setPreviewString();
        }


        public void keyTyped(KeyEvent e) {
        }

        public void itemStateChanged(ItemEvent e) {
            // A JComboBox sends a DESELECTED event for the old item before the SELECTED event for
            // the new one; both run this code, so the new item is stored last.
            String otherWayString = (String)e.getItem();
            // Starting as locked means SYMBOL and VALUE, which have no combo, are never written
            // here.
            boolean locked = true;
            switch(rule) {
            case FIELD1:
                locked = fieldOneComboBox.isLocked();
                break;
            case CONDITION:
                locked = conditionComboBox.isLocked();
                break;
            case FIELD2:
                locked = fieldTwoComboBox.isLocked();
                break;
            case MATH:
                locked = mathComboBox.isLocked();
                break;
            }
            // While a combo is locked its events are ignored, and the rule value stays unchanged.
            if(!locked) {
                setRuleValue(rule, otherWayString);
                setPreviewString();
            }
        }
    }

    /**
       renderer for combobox
     */
    class ComboBoxRenderer extends JLabel implements ListCellRenderer {
        /**
         * Opaque so that the per-cell background colours are actually painted.
         */
        public ComboBoxRenderer() {
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }


        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            // One label is reused for every cell, so colours and text are reset on each call.
            if(isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setText((String)value);
            return this;
        }
    }  // ComboBoxRenderer Class

    /**
       number field that selects its whole text when it gains focus
     */
    class AlertNumberField extends NumberField implements FocusListener {
        public AlertNumberField(DecimalFormat df) {
            super(df);
            addFocusListener(this);
        }


        public void focusGained(FocusEvent e) {
            // Selecting all text on focus lets a newly typed number replace the old one.
            this.selectAll();
        }


        public void focusLost(FocusEvent e) {
        }
    }
}
