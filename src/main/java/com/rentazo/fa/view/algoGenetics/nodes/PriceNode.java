/*
 * A Swing editor panel for a price node that lays out a type combo, a first symbol/field/condition
 * group and one of two right-hand column sets: a second symbol, field, math operator and value in
 * field mode, or value, math operator and second value in constant mode. The cboType listener
 * swaps the column sets through packFieldRow and packConstantRow, which the isField flag keeps
 * from running twice in a row. bind ties each widget to a named property of the current data node.
 * loadData swaps that node, rebinds and fills the widgets with blockListeners set so that the
 * other listeners do not react to the fill.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.PriceNodeData;
import com.rentazo.fa.data.algoGenetics.documents.AGFloatDocument;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.wonderly.awt.Packer;

public class PriceNode extends AGViewNode {
    private static final long serialVersionUID = -5978995187011919249L;

    protected static final String COND1_LABEL = stringBundle.getString("AG_CondLabel");
    protected static final String SYMBOL1_LABEL = stringBundle.getString("AG_Symbol1Label");
    protected static final String SYMBOL2_LABEL = stringBundle.getString("AG_Symbol2Label");
    protected static final String DATA1_LABEL = stringBundle.getString("AG_Data1Label");
    protected static final String DATA2_LABEL = stringBundle.getString("AG_Data2Label");
    protected static final String MATH1_LABEL = stringBundle.getString("AG_Math1Label");
    protected static final String MATH2_LABEL = stringBundle.getString("AG_Math2Label");
    protected static final String VALUE_LABEL = stringBundle.getString("AG_ValueLabel");
    protected static final String VALUE1_LABEL = stringBundle.getString("AG_Value1Label");
    protected static final String VALUE2_LABEL = stringBundle.getString("AG_Value2Label");

    protected static final String THRESHOLD_PREFIX = stringBundle.getString("AG_ThresholdPrefix");
    protected static final String THRESHOLD_SUFFIX = stringBundle.getString("AG_ThresholdSuffix");

    /**
     * Selecting an item here decides which column set is packed and which math options cboCond2
     * offers.
     */
    private final JComboBox cboType = new JComboBox<>(PriceNodeData.TYPES);
    private final JTextField txtSymbol1 = new JTextField("$SYM");
    private final JComboBox cboField1 = new JComboBox<>(PriceNodeData.getMarketData());
    private final JComboBox cboCond1 = new JComboBox<>(PriceNodeData.LOGIC_OPTIONS);

    private final JTextField txtSymbol2 = new JTextField("$SYM");
    private final JComboBox cboField2 = new JComboBox<>(PriceNodeData.getMarketData());
    private final JComboBox cboCond2 = new JComboBox<>(PriceNodeData.MATH_OPTIONS);
    private final JTextField txtValue = new JTextField(3);
    private final JTextField txtValue2 = new JTextField(3);
    /**
     * Starts at 1 and allows whole steps from 1 to 10.
     */
    private final JSpinner spnrThreshold = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));

    private final JLabel lblCond1 = new JLabel(COND1_LABEL);
    private final JLabel lblSymbol2 = new JLabel(SYMBOL2_LABEL);
    private final JLabel lblField2 = new JLabel(DATA2_LABEL);
    private final JLabel lblMath = new JLabel(MATH1_LABEL);
    private final JLabel lblMath2 = new JLabel(MATH2_LABEL);
    private final JLabel lblValue = new JLabel(VALUE_LABEL);
    private final JLabel lblValue1 = new JLabel(VALUE1_LABEL);
    private final JLabel lblValue2 = new JLabel(VALUE2_LABEL);

    /**
     * The wrappers, not the raw widgets, are what get packed into the grid; listeners, bindings
     * and loaded values go to the raw widgets they wrap.
     */
    private final InputtableField itxtSymbol1 = new InputtableField(txtSymbol1);
    private final InputtableField icboField1 = new InputtableField(cboField1);
    private final InputtableField itxtSymbol2 = new InputtableField(txtSymbol2);
    private final InputtableField icboField2 = new InputtableField(cboField2);
    private final InputtableField itxtValue = new InputtableField(txtValue, AGInputParameter.DataType.DOUBLE);
    private final InputtableField itxtValue2 = new InputtableField(txtValue2, AGInputParameter.DataType.DOUBLE);

    /**
     * Components taken out of the grid when switching to constant mode, and given the font in
     * field mode; lblMath and cboCond2 are in both lists, so they are removed on either switch and
     * packed again at their new column.
     */
    private final JComponent[] fieldList = { lblSymbol2, lblField2, itxtSymbol2, icboField2, lblMath,
            cboCond2, lblValue };
    /**
     * Components taken out of the grid when switching to field mode, and given the font in
     * constant mode.
     */
    private final JComponent[] constantList = { lblMath, lblValue1, lblMath2, lblValue2, itxtValue, cboCond2, itxtValue2 };
    /**
     * The raw widgets that may hold an input parameter name; renameInputParameter walks all of
     * them, including the ones not packed in the current mode.
     */
    private final Component[] inputtableFields = { txtSymbol1, cboField1, txtSymbol2, cboField2, txtValue, txtValue2 };

    JPanel p;
    Packer packer;
    private final Insets fieldInsets = new Insets(0, 2, 0, 0);
    PriceNodeData data;

    /**
     * True while columns 4 to 7 hold the field-mode set; it starts false so the first packFieldRow
     * call does its work.
     */
    boolean isField = false;

    public PriceNode() {
        super(new PriceNodeData(), "price.png");
        initContentPanel();
        initListeners();
        bind();
    }

    private void initContentPanel() {
        // Each wrapper is activated against this node before any of them is packed.
        itxtSymbol1.activate(this);
        icboField1.activate(this);
        itxtSymbol2.activate(this);
        icboField2.activate(this);
        itxtValue.activate(this);
        itxtValue2.activate(this);

        try {
            // Widens cboType and cboCond1 by 5 pixels and cboCond2 by 10 beyond their preferred
            // widths; the two field combos get a fixed width of 100.
            final int fudge = 5;

            cboType.setPreferredSize(new Dimension(cboType.getPreferredSize().width + fudge, cboType.getPreferredSize().height));
            cboField1.setPreferredSize(new Dimension(100, cboField1.getPreferredSize().height));
            cboCond1.setPreferredSize(new Dimension(cboCond1.getPreferredSize().width + fudge, cboCond1.getPreferredSize().height));

            cboField2.setPreferredSize(new Dimension(100, cboField1.getPreferredSize().height));
            cboCond2.setPreferredSize(new Dimension(cboCond2.getPreferredSize().width + 2 * fudge, cboCond2.getPreferredSize().height));
        }
        catch (final Exception ex) {
            log.debug("exception settting combo box widths." + ex);
        }

        // Repeated outside the try so cboField1 keeps its 100 pixel width even if an exception
        // stopped the block above before that line.
        cboField1.setPreferredSize(new Dimension(100, cboField1.getPreferredSize().height));

        // because of the spacing and the various widths of the fields
        // we will layout the data with a gridbaglayout

        final JPanel thresholdPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        thresholdPanel.add(new JLabel(THRESHOLD_PREFIX));
        thresholdPanel.add(spnrThreshold);
        thresholdPanel.add(new JLabel(THRESHOLD_SUFFIX));

        p = new JPanel();
        packer = new Packer(p);
        // row0Panel holds the type combo and a spacer; it is packed at column 0 of the widget row,
        // left of the first symbol.
        final JPanel row0Panel = new JPanel(new FlowLayout());
        row0Panel.add(cboType);
        row0Panel.add(new JLabel(" ")); // spacer

        // Row 2 holds the column headers and row 3 the widgets beneath them; columns 1 to 3 are
        // shared by both modes.
        packer.pack(new JLabel(SYMBOL1_LABEL)).gridx(1).gridy(2).inset(fieldInsets).west();
        packer.pack(new JLabel(DATA1_LABEL)).gridx(2).gridy(2).inset(fieldInsets).west();
        packer.pack(lblCond1).gridx(3).gridy(2).inset(fieldInsets).east();

        packer.pack(itxtSymbol1).gridx(1).gridy(3).inset(fieldInsets).west();
        packer.pack(icboField1).gridx(2).gridy(3).inset(fieldInsets).west();
        packer.pack(cboCond1).gridx(3).gridy(3).inset(fieldInsets).east();

        // This packs the field-mode columns and sets isField, so the second call below returns at
        // once; the switch to constant mode happens when initListeners selects the constant type.
        packFieldRow(packer, fieldInsets);

        packer.pack(row0Panel).gridx(0).gridy(3).inset(fieldInsets).east();

        getContentPanel().setLayout(new FlowLayout(FlowLayout.LEFT, 10, 2));
        getContentPanel().add(p);

        packFieldRow(packer, fieldInsets);
    }

    private void bind() {
        // The data node is registered as a property change listener, and each widget is then bound
        // under a property name, for example txtValue2 under "offset" and cboCond2 under "math".
        addPropertyChangeListener(getDataNode());
        bind(cboType, "fieldType");
        bind(txtSymbol1, "symbol1");
        bind(cboField1, "field1");
        bind(cboCond1, "logic");
        bind(txtSymbol2, "symbol2");
        bind(cboField2, "field2");
        bind(txtValue, "value");
        bind(cboCond2, "math");
        bind(txtValue2, "offset");
    }

    private void initListeners() {
        cboType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent evt) {
                if (blockListeners) {
                    return;
                }
                // 1 is ItemEvent.SELECTED, so the deselection event of the previous item is
                // ignored and each type change is handled once.
                if (evt.getStateChange() == 1) {
                    // do a repaint if resizing
                    invalidate();
                    // Before loadData has run, data is null and math stays empty, so neither
                    // branch calls setMath.
                    String math = "";
                    if (data != null) {
                        math = data.getMath();
                    }

                    if (cboType.getSelectedItem().equals(FIELD_TYPE_LABEL)) {
                        log.debug("FIELD selected");
                        packFieldRow(packer, fieldInsets);
                        // enable boolean fields
                        cboCond2.setEnabled(true);
                        txtValue2.setEnabled(true);
                        // Field mode drops a stored ordering operator and constant mode drops a
                        // stored arithmetic one; for example, switching to field mode while math
                        // is ">" sets math to null.
                        if (">".equals(math) || "<".equals(math) || "<=".equals(math) || ">=".equals(math)) {
                            data.setMath(null);
                        }
                    }
                    else {
                        log.debug("CONSTANT selected");
                        packConstantRow(packer, fieldInsets);
                        if ("+".equals(math) || "-".equals(math) || "*".equals(math) || "/".equals(math)) {
                            data.setMath(null);
                        }
                    }
                    // The cboCond2 option list is rebuilt from the new type and the current first
                    // condition.
                    setCond2Options(cboCond2, (String) cboType.getSelectedItem(), (String) cboCond1.getSelectedItem());
                    validate();
                    // Runs after validate so the node's size on the graph reflects the newly
                    // packed columns.
                    updateSizeOnGraph();
                }
            }
        });

        cboCond1.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent evt) {
                if (blockListeners) {
                    return;
                }
                // Only reacts to a newly selected condition while the constant type is chosen.
                if ((evt.getStateChange() == 1) && cboType.getSelectedItem().equals(CONSTANT_TYPE_LABEL)) {
                    final String str = (String) cboCond1.getSelectedItem();
                    // Any condition other than >, >=, < or <= blanks and disables the math combo
                    // and the second value; the text is set to a single space.
                    if (!str.equals(">") && !str.equals(">=") && !str.equals("<") && !str.equals("<=")) {
                        cboCond2.setSelectedItem(" ");
                        cboCond2.setEnabled(false);
                        txtValue2.setText(" ");
                        txtValue2.setEnabled(false);
                    }
                    else {
                        cboCond2.setEnabled(true);
                        txtValue2.setEnabled(true);
                        // For example, "<" or "<=" loads GREATER_THAN_LOGIC_OPTIONS into cboCond2,
                        // while ">" or ">=" loads LESS_THAN_LOGIC_OPTIONS.
                        if (!str.equals(">") && !str.equals(">=")) {
                            cboCond2.setModel(new DefaultComboBoxModel<>(PriceNodeData.GREATER_THAN_LOGIC_OPTIONS));
                        }
                        else {
                            cboCond2.setModel(new DefaultComboBoxModel<>(PriceNodeData.LESS_THAN_LOGIC_OPTIONS));
                        }
                    }
                    cboCond1.invalidate();
                    validate();
                }
            }
        });

        cboField1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (blockListeners) {
                    return;
                }
                setToolTipTextForField(cboField1);
            }
        });

        cboField2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (blockListeners) {
                    return;
                }
                setToolTipTextForField(cboField2);
            }
        });

        // Runs after the type listener is installed, so if this changes the selection and
        // listeners are not blocked, the listener packs the constant-mode columns.
        cboType.setSelectedItem(CONSTANT_TYPE_LABEL);

        txtValue.setDocument(new AGFloatDocument());
        txtValue2.setDocument(new AGFloatDocument());
    }

    /**
     * Sets the selected item as the tooltip text. This allows users to see a
     * complete value that may be too long to be displayed in the combo box.
     * 
     * @param field the field to set
     */
    private void setToolTipTextForField(final JComboBox field) {
        String item = (String) field.getSelectedItem();
        // A blank selection becomes null, which removes the tooltip instead of showing an empty
        // one.
        if (item.trim().length() == 0) {
            item = null;
        }
        field.setToolTipText(item);
    }

    // called with fields
    private void packFieldRow(final Packer packer, final Insets fieldInsets) {
        // The guard makes repeated calls harmless; columns are only repacked when switching from
        // constant mode.
        if (isField) {
            return;
        }

        // remove constant fields
        for (final JComponent c : constantList) {
            // Removing a component that is not currently in p leaves p unchanged, so the shared
            // entries can safely be in both lists.
            p.remove(c);
        }

        // add fields
        packer.pack(lblSymbol2).gridx(4).gridy(2).west().inset(fieldInsets);
        packer.pack(lblField2).gridx(5).gridy(2).west().inset(fieldInsets);
        packer.pack(lblMath).gridx(6).gridy(2).west().inset(fieldInsets);
        packer.pack(lblValue).gridx(7).gridy(2).west().inset(fieldInsets);

        // In field mode, columns 4 to 7 hold the second symbol, the second field, the math combo
        // and the second value field.
        packer.pack(itxtSymbol2).gridx(4).gridy(3).inset(fieldInsets).west();
        packer.pack(icboField2).gridx(5).gridy(3).inset(fieldInsets).west();
        packer.pack(cboCond2).gridx(6).gridy(3).inset(fieldInsets).west();
        packer.pack(itxtValue2).gridx(7).gridy(3).inset(fieldInsets).west();

        isField = true;
    }

    // called with constants
    private void packConstantRow(final Packer packer, final Insets fieldInsets) {
        // Returns when the constant-mode columns are already packed.
        if (!isField) {
            return;
        }

        // remove fields
        for (final JComponent c : fieldList) {
            p.remove(c);
        }

        // add constant fields
        packer.pack(lblValue1).gridx(4).gridy(2).west().inset(fieldInsets);
        packer.pack(lblMath2).gridx(5).gridy(2).west().inset(fieldInsets);
        packer.pack(lblValue2).gridx(6).gridy(2).west().inset(fieldInsets);

        // In constant mode, columns 4 to 6 hold the value, the math combo and the second value
        // field.
        packer.pack(itxtValue).gridx(4).gridy(3).inset(fieldInsets).west();
        packer.pack(cboCond2).gridx(5).gridy(3).inset(fieldInsets).west();
        packer.pack(itxtValue2).gridx(6).gridy(3).inset(fieldInsets).west();

        isField = false;
    }

    @Override
    public String getText() {
        // Text comes from the data node, not from the widgets.
        return getDataNode().getText();
    }

    @Override
    public void loadData(final AGDataNode dataNode) {
        // Any node that is not a PriceNodeData fails this cast with a ClassCastException.
        data = (PriceNodeData) dataNode;
        log.debug(" Loading data: " + dataNode.hashCode() + " " + data.getText());
        // The listener is removed from the old data node before the node is replaced; bind then
        // adds it to the new one, so only the current node receives property changes.
        removePropertyChangeListener(getDataNode());
        setDataNode(dataNode);
        bind();

        // The type is set before listeners are blocked, so the type listener repacks the columns;
        // with data already replaced, it can also clear a math operator stored in the new node
        // that does not fit the type.
        if (data.getFieldType() != null) {
            cboType.setSelectedItem(data.getFieldType());
        }

        // Blocking keeps the condition and field listeners from resetting cboCond2 or the tooltips
        // while stored values are written into the widgets.
        blockListeners = true;

        // any field could be a parameter
        setFieldValue(txtSymbol1, data.getSymbol1());
        setFieldValue(cboField1, data.getField1());

        setFieldValue(txtSymbol2, data.getSymbol2());
        setFieldValue(cboField2, data.getField2());

        setFieldValue(cboCond1, data.getLogic());

        setFieldValue(txtValue, data.getValue());

        // The math options are rebuilt from the loaded type and first condition before the stored
        // math is restored, so that value is looked up in the matching option list.
        setCond2Options(cboCond2, (String) cboType.getSelectedItem(), (String) cboCond1.getSelectedItem());

        setFieldValue(cboCond2, data.getMath());
        setFieldValue(txtValue2, data.getOffset());

        blockListeners = false;
    }

    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        try {
            JComponent[] list = fieldList;
            // Only the components of the mode now packed get the new font.
            if (!isField) {
                list = constantList;
            }
            for (final JComponent c : list) {
                c.setFont(font);
            }
        }
        catch (final Exception e) {
        }
    }

    @Override
    public void renameInputParameter(final String oldName, final String newName) {
        // Each raw input widget gets the rename, whether or not it is packed in the current mode.
        for (final Component field : inputtableFields) {
            renameInputParameter(field, oldName, newName);
        }
    }
}
