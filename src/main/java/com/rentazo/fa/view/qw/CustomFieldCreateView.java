/*
 * A Swing panel for defining a custom field as left operand, operator, right operand and name. The
 * constructor first builds the controls and then, when a field is being edited, fills them from
 * it. Each operand list holds the visible numeric fields plus visible custom fields, leaving out
 * those that FieldIDList reports as dependencies of the edited field, plus one constant
 * placeholder per side. Choosing a placeholder reveals a text field for the constant's value,
 * which the getters parse. The selected operands, operator and name are read back through the
 * public getters.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.ArithmeticOperator;
import com.rentazo.fa.data.ConstantField;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NumberField;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CustomFieldCreateView extends JComponent implements ItemListener {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Initial text of the name field; setupDefault replaces it when the edited field has a
     * non-null title.
     */
    protected static final String DEFAULT_FIELD_NAME_STRING = theStringBundle.getString("CFCVDefaultFieldName_String");

    public static final String TITLE = theStringBundle.getString("CFCVTitle_String");

    /**
     * The operator menu offers these strings. getSelectedOperator passes the chosen string to
     * ArithmeticOperator.create, and setupDefault selects an entry by ArithmeticOperator.toString,
     * so those two must agree with these strings.
     */
    protected static final String ADD_STRING = "+";
    protected static final String SUBTRACT_STRING = "-";
    protected static final String MULTIPLY_STRING = "x";
    protected static final String DIVIDE_STRING = "/";
    protected static final String MAX_STRING = "MAX";
    protected static final String MIN_STRING = "MIN";
    protected static final String ABS_STRING = "ABS";
    protected static final String AVG_STRING = "AVG";
    protected static final String POW_STRING = "POW";

    protected NumberFieldSelector leftOperandFieldSelector;
    protected NumberFieldSelector rightOperandFieldSelector;
    protected OperatorComboBox operatorComboBox;
    protected NumberField leftConstantTF;
    protected NumberField rightConstantTF;
    protected JTextField nameTF;
    /**
     * Matched by index with the entries of leftOperandFieldSelector; the getters turn a selected
     * index back into a field through this array.
     */
    protected FieldID[] leftNumberFields;
    protected FieldID[] rightNumberFields;
    /**
     * Each side has its own placeholder instance, and setupDefault searches for this exact
     * instance when the edited operand is a constant that is not in the list.
     */
    protected ConstantField leftConstantField = new ConstantField();
    protected ConstantField rightConstantField = new ConstantField();
    protected CustomFieldID startField;  ///< The starting field to edit

    /**
     * addComponents must run first, because setupDefault selects entries in the selectors and text
     * fields it creates.
     */
    public CustomFieldCreateView(CustomFieldID startField) {
        this.startField = startField;
        addComponents();
        setupDefault();
    }

    /**
     * Collects the candidate fields once; both sides get their own array built from that one list.
     */
    public void addComponents() {
        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel operatorPanel = new JPanel(new BorderLayout());

        // Get Fields
        Vector<FieldID> allAvailableFields = getNumberFieldsVector();

        // Create the LeftOperandSelector
        leftNumberFields = getLeftNumberFields(allAvailableFields);
        JPanel leftOperandAndOperatorPanel = new JPanel(new BorderLayout());
        JPanel leftOperatorPanel = new JPanel(new BorderLayout());
        leftOperandFieldSelector = new NumberFieldSelector(leftNumberFields);
        leftConstantTF = new NumberField();
        // Hidden until the constant placeholder is chosen, either by itemStateChanged or by
        // setupDefault.
        leftConstantTF.setVisible(false);
        leftOperandFieldSelector.setEditable(false);
        // Keeps the minimum height but forces the preferred width to 50 pixels.
        Dimension minDim = leftConstantTF.getMinimumSize();
        minDim.width = 50;
        leftConstantTF.setPreferredSize(minDim);
        leftConstantTF.setText("0.0");
        leftOperatorPanel.add(leftOperandFieldSelector, BorderLayout.WEST);
        leftOperatorPanel.add(leftConstantTF, BorderLayout.EAST);
        // Switching entries toggles the constant text field through itemStateChanged.
        leftOperandFieldSelector.addItemListener(this);

        // Create the RightOperandSelector
        rightNumberFields = getRightNumberFields(allAvailableFields);
        JPanel rightOperatorPanel = new JPanel(new BorderLayout());
        rightOperandFieldSelector = new NumberFieldSelector(rightNumberFields);
        rightConstantTF = new NumberField();
        rightConstantTF.setVisible(false);
        rightOperandFieldSelector.setEditable(false);
        minDim = rightConstantTF.getMinimumSize();
        minDim.width = 50;
        rightConstantTF.setPreferredSize(minDim);
        rightConstantTF.setText("0.0");
        rightOperatorPanel.add(rightOperandFieldSelector, BorderLayout.CENTER);
        rightOperandFieldSelector.addItemListener(this);

        // Create the Operator ComboBox
        operatorComboBox = new OperatorComboBox();

        // Add all the operator components to the leftOperandAndOperatorPanel
        leftOperandAndOperatorPanel.add(leftOperatorPanel, BorderLayout.WEST);
        leftOperandAndOperatorPanel.add(operatorComboBox, BorderLayout.EAST);

        // Add all the operator panels, etc. to the operatorPanel
        operatorPanel.add(leftOperandAndOperatorPanel, BorderLayout.WEST);
        operatorPanel.add(rightOperatorPanel, BorderLayout.CENTER);

        // For the assign name
        JPanel textFieldPanel = new JPanel(new BorderLayout());
        nameTF = new JTextField(DEFAULT_FIELD_NAME_STRING);
        minDim = nameTF.getMinimumSize();
        minDim.width = 100;
        nameTF.setPreferredSize(minDim);
        textFieldPanel.add(nameTF, BorderLayout.CENTER);
        // The right constant's text field sits in the name panel, to the left of the name field,
        // rather than beside the right selector.
        textFieldPanel.add(rightConstantTF, BorderLayout.WEST);

        // Add all, the master panel is the mainPanel
        mainPanel.add(operatorPanel, BorderLayout.CENTER);
        mainPanel.add(textFieldPanel, BorderLayout.EAST);
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Fill in the controls from the field being edited, if there is one.
     */
    protected void setupDefault() {
        // When creating (startField null), nothing changes: each selector keeps its initial entry
        // and the name keeps its default text.
        if (startField != null) { // If editing, fill in fields
            // Setup the Left Operand
            FieldID left = startField.getLeftOperand();
            if (left != null) {
                int index = leftOperandFieldSelector.findItemIndex(left);
                // A constant operand is usually a different object from the list's placeholder, so
                // a failed lookup falls back to the placeholder. Other operands that are not in
                // the list leave the selection unchanged.
                if ((index == -1) && (left instanceof ConstantField)) { // Find the default constant
                    index = leftOperandFieldSelector.findItemIndex(leftConstantField);
                }
                if (index != -1) {
                    leftOperandFieldSelector.setSelectedIndex(index);
                }
                // Made visible directly instead of relying on an item event. For example, a left
                // constant of 2.5 selects the placeholder and shows "2.5".
                if (left instanceof ConstantField) {
                    double constantValue = ((ConstantField) left).getConstantValue();
                    // Set the constant field to the correct value
                    leftConstantTF.setVisible(true);
                    leftConstantTF.setText(Double.toString(constantValue));
                }
            }
            // Setup the Right Operand
            FieldID right = startField.getRightOperand();
            if (right != null) {
                int index = rightOperandFieldSelector.findItemIndex(right);
                if ((index == -1) && (right instanceof ConstantField)) { // Find the default constant
                    index = rightOperandFieldSelector.findItemIndex(rightConstantField);
                }
                if (index != -1) {
                    rightOperandFieldSelector.setSelectedIndex(index);
                }
                if (right instanceof ConstantField) {
                    double constantValue = ((ConstantField) right).getConstantValue();
                    // Set the constant field to the correct value
                    rightConstantTF.setVisible(true);
                    rightConstantTF.setText(Double.toString(constantValue));
                }
            }
            ArithmeticOperator arithmeticOperator = startField.getArithmeticOperator();
            if (arithmeticOperator != null) {
                // The operator box is not editable, so a string that matches no entry leaves the
                // current selection unchanged.
                operatorComboBox.setSelectedItem(arithmeticOperator.toString());
            }

            // The name
            String name = startField.getTitle();
            if (name != null) {
                nameTF.setText(name);
            }
        }
    }

    /**
     * Returns whatever ArithmeticOperator.create gives for the selected symbol.
     */
    public ArithmeticOperator getSelectedOperator() {
        String selectedOperator = (String) operatorComboBox.getSelectedItem();
        return ArithmeticOperator.create(selectedOperator);
    }

    public FieldID getSelectedLeftOperand() {
        int selectedIndex = leftOperandFieldSelector.getSelectedIndex();
        // Relies on the selector listing leftNumberFields in array order. A selected index of -1
        // would make this array access throw.
        return leftNumberFields[selectedIndex];
    }

    public FieldID getSelectedRightOperand() {
        int selectedIndex = rightOperandFieldSelector.getSelectedIndex();
        return rightNumberFields[selectedIndex];
    }

    /**
     * Overrides Component.getName, so any lookup of this component's name returns the text typed
     * in the name field.
     */
    public String getName() {
        return nameTF.getText();
    }

    protected FieldID[] getRightNumberFields(Vector<FieldID> numberFieldsVector) {
        // One slot more than the candidate list; for example, 3 candidates give an array of 4,
        // with the placeholder in the last slot.
        FieldID newFields[] = new FieldID[numberFieldsVector.size() + 1];

        numberFieldsVector.copyInto(newFields);
        // The placeholder goes in before Util.sortArray runs, so its final index depends on that
        // call; setupDefault therefore finds it with findItemIndex instead of assuming a position.
        newFields[numberFieldsVector.size()] = rightConstantField;
        Util.sortArray(newFields);

        return newFields;
    }

    protected FieldID[] getLeftNumberFields(Vector<FieldID> numberFieldsVector) {
        FieldID newFields[] = new FieldID[numberFieldsVector.size() + 1];

        numberFieldsVector.copyInto(newFields);
        newFields[numberFieldsVector.size()] = leftConstantField;
        Util.sortArray(newFields);

        return newFields;
    }

    /**
     * Pull the correct fields out of the FieldList by using the
     * isNumberAttribute field, plus the visible custom fields that
     * do not depend on the field being edited.
     *
     * @return the fields usable as operands
     */
    protected Vector<FieldID> getNumberFieldsVector() {
        // Stays null when creating, and then no custom field is excluded.
        Vector<CustomFieldID> dependencies = null;

        if (startField != null) {
            dependencies = FieldIDList.findDeepCustomFieldDependencies(startField);
        }

        Vector<FieldID> numberFieldsVector = new Vector<FieldID>();

        // A type-0 field is kept only if it yields a non-null SymbolAttributeData that is numeric
        // and the field is visible to the user.
        FieldID fields[] = FieldIDList.elements(0);
        for (int i = 0; i < fields.length; i++) {
            SymbolAttributeData fieldSAD = fields[i].createNewInstanceOfSAD();
            if (fieldSAD != null) {
               if (fieldSAD.isNumberAttribute() && fields[i].isVisibleToUser()) {
                   numberFieldsVector.addElement(fields[i]);
               }
            }
        }

        // Type-2 fields are not checked for being numeric. They are kept when visible and not
        // among the dependencies of the edited field.
        FieldID customFields[] = FieldIDList.elements(2);
        for (int i = 0; i < customFields.length; i++) {
            if ((dependencies == null) || !dependencies.contains(customFields[i])) {
                if (customFields[i].isVisibleToUser()) {
                    numberFieldsVector.addElement(customFields[i]);
                }
            }
        }

        return numberFieldsVector;
    }

    /**
     * Shows a side's constant text field only while that side's selection is a ConstantField;
     * events from any other source skip straight to the relayout.
     */
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();

        if (source == rightOperandFieldSelector) {
            FieldID selectedField = (FieldID) rightOperandFieldSelector.getSelectedItem();
            if (selectedField instanceof ConstantField) {
                rightConstantTF.setVisible(true);
            } else {
                rightConstantTF.setVisible(false);
            }
        } else if (source == leftOperandFieldSelector) {
            FieldID selectedField = (FieldID) leftOperandFieldSelector.getSelectedItem();
            if (selectedField instanceof ConstantField) {
                leftConstantTF.setVisible(true);
            } else {
                leftConstantTF.setVisible(false);
            }
        }

        // A visibility change alters the layout, so the parent, when there is one, is invalidated
        // and then validated again.
        Container parent = getParent();
        if (parent != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    public double getLeftConstantValue() {
        double returnValue = 0.0;

        try {
            // Any parse failure is swallowed and gives 0.0; for example, the text "abc" returns
            // 0.0.
            returnValue = Util.parseDouble(leftConstantTF.getText());
        } catch (Exception ex) {
        }

        return returnValue;
    }

    public double getRightConstantValue() {
        double returnValue = 0.0;

        try {
            returnValue = Util.parseDouble(rightConstantTF.getText());
        } catch (Exception ex) {
        }

        return returnValue;
    }

    /**
     * The operator menu, filled in the order of the symbol constants above.
     */
    class OperatorComboBox extends JComboBox {
        public OperatorComboBox() {
            addItem(ADD_STRING);
            addItem(SUBTRACT_STRING);
            addItem(MULTIPLY_STRING);
            addItem(DIVIDE_STRING);
            addItem(MAX_STRING);
            addItem(MIN_STRING);
            addItem(ABS_STRING);
            addItem(AVG_STRING);
            addItem(POW_STRING);

            // Adds 10 pixels to the width computed from the entries.
            Dimension opDim = getPreferredSize();
            opDim.width += 10;
            setPreferredSize(opDim);
        }

        /**
         * Caps the maximum size at the preferred size, so layouts that honour maximum sizes do not
         * stretch the box.
         */
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }
    }
}
