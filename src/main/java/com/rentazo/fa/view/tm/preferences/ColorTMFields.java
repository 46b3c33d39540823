/*
 * Edits one conditional color rule. The user picks a trade-manager field from a searchable list, a
 * compare operator, one or two operands, foreground and background colors, and whether target or
 * order entries are colored. setConditionalColor loads a rule into the widgets, and
 * getConditionalColor builds a new rule from them. The operand text fields hold the values that
 * are read back; the time pickers shown for date-formatted fields only write into those text
 * fields. Typing in the search box refilters the list, and a key dispatcher built with the search
 * text component is registered with the keyboard focus manager from construction until the panel
 * leaves the display hierarchy.
 */
package com.rentazo.fa.view.tm.preferences;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.CompareOperator;
import com.rentazo.fa.data.tm.field.DetailsTMFields;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFieldType;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.TimeButton;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tm.common.TextFieldDocumentListener;
import com.rentazo.fa.view.tm.preferences.fields.TMFieldsKeyEventDispatcher;
import com.rentazo.fa.view.tm.preferences.fields.TMSearchPanel;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * The panel is its own listener for search text, the operator combo, list selection and time
 * picker changes, so each widget event lands in one of the overridden methods below.
 */
public class ColorTMFields extends JPanel implements TextFieldDocumentListener.TextFieldChangedListener, ActionListener,
        ListSelectionListener, ItemListener {

    private static final Icon CLOCK = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gclock.svg", 12);
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    private static final String TARGET_ENTRIES_STRING = STRINGS.getString("tm.conditionalcolors.targetentries");
    private static final String ORDER_ENTRIES_STRING = STRINGS.getString("tm.conditionalcolors.orderentries");
    private static final String COLORING_OF_STRING = STRINGS.getString("tm.conditionalcolors.coloringof");
    private static final String BG_COLOR_STRING = STRINGS.getString("tm.conditionalcolors.bgcolor");
    private static final String FG_COLOR_STRING = STRINGS.getString("tm.conditionalcolors.fgcolor");

    /**
     * Action command of the operator combo; actionPerformed switches on it and ignores any other
     * command.
     */
    private static final String CMD_OPERATORS = "cmd.operators";

    final JList<TMField> fields;
    final TMSearchPanel search;
    final TMFieldsKeyEventDispatcher keyDispatcher;
    final TextFieldDocumentListener searchDocumentListener;
    final JComboBox<CompareOperator> operators;
    final JTextField operandLeft;
    final JTextField operandRight;
    final NColorChooserButton bgColor;
    final NColorChooserButton fgColor;
    final JCheckBox targetColoring;
    final JCheckBox orderColoring;
    final TimeButton timeLeft;
    final TimeButton timeRight;
    /**
     * isCell and isCustom have no widgets. They are copied from the rule in setConditionalColor
     * and written back unchanged in getConditionalColor, so a load and save round trip keeps them;
     * both start false for a new rule.
     */
    boolean isCell = false;
    boolean isCustom = false;
    final JPanel operandRightPanel;
    final JPanel operandLeftPanel;
    private final BasketType basketType;

    public ColorTMFields(final BasketType basketType) {
        this.basketType = basketType;
        // The list holds the fields offered for this basket type, in TMField's natural order;
        // updateText later replaces the data with a filtered copy of the same stream.
        fields = new JList<>(offeredFields()
                .sorted()
                .toArray(TMField[]::new));
        // Only one field can be selected; getConditionalColor and the date-picker logic read that
        // single value.
        fields.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fields.addListSelectionListener(this);
        this.search = new TMSearchPanel();
        this.searchDocumentListener = new TextFieldDocumentListener(search.getTextComponent(), this);
        this.keyDispatcher = new TMFieldsKeyEventDispatcher(this, search.getTextComponent());
        // The dispatcher is registered here as well as in addNotify; addNotify removes it first,
        // so this early registration is not doubled.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this.keyDispatcher);
        this.search.setInitialFocus();
        // The combo lists every CompareOperator; its action events run updateOperators, which
        // shows the second operand only for RANGE_OP.
        this.operators = new JComboBox<>(CompareOperator.values());
        operators.setActionCommand(CMD_OPERATORS);
        operators.addActionListener(this);
        this.operandLeft = new JTextField(10);
        this.operandRight = new JTextField(10);
        JPanel viewTypePanel = new JPanel();
        this.targetColoring = new JCheckBox(TARGET_ENTRIES_STRING);
        this.orderColoring = new JCheckBox(ORDER_ENTRIES_STRING);
        viewTypePanel.add(new JLabel(COLORING_OF_STRING));
        viewTypePanel.add(targetColoring);
        viewTypePanel.add(orderColoring);
        JPanel colorPanel = new JPanel();
        bgColor = new NColorChooserButton();
        bgColor.setContentAreaFilled(false);
        fgColor = new NColorChooserButton();
        fgColor.setContentAreaFilled(false);
        colorPanel.add(bgColor);
        colorPanel.add(new JLabel(BG_COLOR_STRING));
        colorPanel.add(fgColor);
        colorPanel.add(new JLabel(FG_COLOR_STRING));
        timeLeft = new TimeButton();
        timeLeft.setIcon(CLOCK);
        timeLeft.setSeconds(false);
        timeLeft.setRestrictCalendar(new GregorianCalendar(1970, 1, 1), new GregorianCalendar(2970, 1, 1));
        timeLeft.setShowText(false);
        // Both pickers start hidden; valueChanged shows them only when the selected field's format
        // is a DateFormat.
        timeLeft.setVisible(false);
        timeLeft.addItemListener(this);
        timeRight = new TimeButton();
        timeRight.setIcon(CLOCK);
        timeRight.setSeconds(false);
        timeRight.setShowText(false);
        timeRight.setVisible(false);
        timeRight.addItemListener(this);

        // hidemode 3 gives hidden components no space, so hiding the pickers or the right operand
        // panel collapses their cells instead of leaving gaps.
        setLayout(new MigLayout("ins 0, hidemode 3"));
        add(viewTypePanel, "dock north");
        add(new JScrollPane(fields), "spanx, grow, hmin 200, wrap");
        add(search.getComponent(), "spanx, growx, wrap");
        add(colorPanel, "spanx, wrap");
        // The operator combo, the left operand panel and the right operand panel share the last
        // row, in that order.
        add(operators);
        this.operandLeftPanel = new JPanel(new MigLayout("ins 0, hidemode 3"));
        operandLeftPanel.add(operandLeft, "pushx, growx");
        operandLeftPanel.add(timeLeft, "grow");
        add(operandLeftPanel);
        this.operandRightPanel = new JPanel(new MigLayout("ins 0, hidemode 3"));
        operandRightPanel.add(operandRight, "pushx, growx");
        operandRightPanel.add(timeRight, "grow");
        add(operandRightPanel);
    }

    /**
     * Selecting the field fires valueChanged, which shows or hides the pickers and syncs them
     * against the operand text still on screen. The operand texts are set afterwards, so the final
     * updateTimeButtons call resyncs the pickers with the new values. If the rule's field is
     * filtered out of the list, no row becomes selected. Setting the operator notifies the combo's
     * action listeners, so updateOperators runs here too.
     */
    public void setConditionalColor(final ConditionalColor conditionalColor) {
        this.fields.setSelectedValue(conditionalColor.getField(), true);
        this.operandLeft.setText(conditionalColor.getFirstOperand().getDisplayString());
        this.operandRight.setText(conditionalColor.getSecondOperand().getDisplayString());
        this.operators.setSelectedItem(conditionalColor.getConditionOperators());
        this.targetColoring.setSelected(conditionalColor.isTarget());
        this.orderColoring.setSelected(conditionalColor.isOrder());
        this.bgColor.setColor(conditionalColor.getBgColor());
        this.fgColor.setColor(conditionalColor.getFgColor());
        this.isCell = conditionalColor.isCell();
        this.isCustom = conditionalColor.isCustom();
        this.orderColoring.setSelected(conditionalColor.isOrder());
        this.targetColoring.setSelected(conditionalColor.isTarget());
        updateTimeButtons();
    }

    /**
     * Builds a fresh rule on each call from the current widget state. Both operands are parsed
     * through the selected field, so the same text can give different values for different fields;
     * the operator falls back to EQ_OP when the combo has no selection.
     */
    public ConditionalColor getConditionalColor() {

        // Null when no row is selected, for example when the search filter hides the selected
        // field. It is passed unchecked to the builder and to parseValue.
        TMField field = fields.getSelectedValue();
        return new ConditionalColor.Builder()
                .isCell(isCell)
                .isCustom(isCustom)
                .fgColor(fgColor.getColor())
                .bgColor(bgColor.getColor())
                .field(field)
                .isOrder(orderColoring.isSelected())
                .isTarget(targetColoring.isSelected())
                .firstValue(CalculatorValues.parseValue(field, operandLeft.getText()))
                .secondValue(CalculatorValues.parseValue(field, operandRight.getText()))
                .compareOperator(getSelectedOperator())
                .build();
    }

    /**
     * Called by the search field's document listener on each edit. The text is trimmed and
     * lowercased, then tested as a substring of each lowercased field title, so "  Ab " matches a
     * title containing "ab". Null or blank text shows every offered field.
     */
    @Override
    public void updateText(String text) {
        String filterText = Strings.nullToEmpty(text)
                .trim()
                .toLowerCase();

        final Predicate<TMField> filterPredicate;

        if (filterText.isEmpty()) {
            filterPredicate = f -> true;
        } else {
            filterPredicate = f -> f.getTitle().toLowerCase().contains(filterText);
        }

        // Replacing the list data clears the current selection, so it is restored afterwards.
        TMField selected = fields.getSelectedValue();
        fields.setListData(offeredFields().filter(filterPredicate).sorted().toArray(TMField[]::new));
        // If the previous field is filtered out, setSelectedValue finds no row and the list stays
        // unselected.
        fields.setSelectedValue(selected, true);
    }

    /**
     * Returns a new stream on each call: every field except the IDs DetailsTMFields excludes for
     * this basket type and any field of type ANALYTIC. The constructor and updateText both start
     * from it, so filtering never shows a field the initial list lacked.
     */
    private Stream<TMField> offeredFields() {
        return TMFields.excludeStream(DetailsTMFields.getExcludedFieldIDs(basketType), ImmutableSet.of(TMFieldType.ANALYTIC));
    }

    /**
     * Removing before adding keeps the dispatcher from being registered twice, whether the
     * constructor already added it or the panel is shown again after removeNotify.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this.keyDispatcher);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this.keyDispatcher);
    }

    /**
     * Unregisters the dispatcher when the panel leaves the display hierarchy, so it stops
     * receiving key events; addNotify adds it back.
     */
    @Override
    public void removeNotify() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this.keyDispatcher);
        super.removeNotify();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        switch (e.getActionCommand()) {
            case CMD_OPERATORS:
                updateOperators();
                break;
        }
    }

    /**
     * Toggling visibility changes the layout, so revalidate and repaint follow.
     */
    private void updateOperators() {
        switch (getSelectedOperator()) {
            case RANGE_OP:
                operandRightPanel.setVisible(true);
                break;
            default:
                operandRightPanel.setVisible(false);
                break;
        }
        revalidate();
        repaint();
    }

    /**
     * getSelectedIndex is -1 when nothing is selected; EQ_OP is returned then instead of null, so
     * the switch in updateOperators and the rule builder get an operator.
     */
    public CompareOperator getSelectedOperator() {
        int index = operators.getSelectedIndex();
        if (index < 0) {
            return CompareOperator.EQ_OP;
        }
        return operators.getItemAt(index);
    }

    /**
     * Puts the panel alone in the center of a new dialog that is disposed on close; the dialog is
     * neither packed nor shown here.
     */
    public static NDialog createDialog(Container container, ColorTMFields colorPanel) {
        NDialog dialog = new NDialog(container, "Conditional Colors", true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setLayout(new BorderLayout());
        dialog.add(colorPanel, BorderLayout.CENTER);
        dialog.setLocationByPlatform(true);
        dialog.setLocationRelativeTo(container);
        return dialog;
    }

    /**
     * Same as the other overload plus an OK/Cancel button row; the same listener is passed for
     * both buttons.
     */
    public static NDialog createDialog(Container container, ColorTMFields colorPanel, ActionListener listener) {
        NDialog dialog = new NDialog(container, "Conditional Colors", true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setLayout(new BorderLayout());
        dialog.add(colorPanel, BorderLayout.CENTER);
        dialog.setLocationByPlatform(true);
        JPanel okCancel = dialog.createOkCancelButtonPanel(listener, listener);
        dialog.add(okCancel, BorderLayout.SOUTH);
        dialog.pack();
        // Packing before centering lets setLocationRelativeTo use the dialog's final size, and
        // being called last, its placement replaces the platform placement.
        dialog.setLocationRelativeTo(container);
        return dialog;
    }

    /**
     * Skips adjusting events and the empty selection that follows a list data replacement, so a
     * cleared selection leaves the pickers' visibility as it was.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        TMField selectedField = fields.getSelectedValue();
        if (selectedField == null) {
            return;
        }
        // Fields whose format is a DateFormat get the time pickers, loaded from the operand text
        // by updateTimeButtons; for any other field the pickers are hidden and operands are typed
        // as text.
        if (selectedField.getFormat() instanceof DateFormat) {
            timeLeft.setVisible(true);
            timeRight.setVisible(true);
            // Picker mode depends on the field ID; other date fields keep the current mode
            switch (selectedField.getID()) {
                case 110:
                case 65103:
                    timeLeft.setDateTimeMode(true, true);
                    timeRight.setDateTimeMode(true, true);
                    break;
                case 65091:
                case 65092:
                    timeLeft.setDateTimeMode(false, true);
                    timeRight.setDateTimeMode(false, true);
                    break;
                default:
                    break;
            }
            updateTimeButtons();
        } else {
            timeLeft.setVisible(false);
            timeRight.setVisible(false);
        }
        revalidate();
        repaint();
    }

    /**
     * Parses each operand text as a value of the selected field and moves the matching picker to
     * its millisecond time; a text that parses to a null or empty value leaves that picker
     * unchanged. It returns early when nothing is selected or the field is not a date field, so
     * callers need not check the field type.
     */
    private void updateTimeButtons() {
        TMField selectedField = fields.getSelectedValue();
        if (selectedField == null) {
            return;
        }
        if (!(selectedField.getFormat() instanceof DateFormat)) {
            return;
        }
        CalculatorValue leftValue = CalculatorValues.parseValue(selectedField, operandLeft.getText());
        if (!leftValue.isNullOrEmpty()) {
            timeLeft.setTimeInMillis(leftValue.getLong());
        }
        CalculatorValue rightValue = CalculatorValues.parseValue(selectedField, operandRight.getText());
        if (!rightValue.isNullOrEmpty()) {
            timeRight.setTimeInMillis(rightValue.getLong());
        }
    }

    /**
     * Runs when either time picker changes. The picked time is converted through the selected
     * field, and its display string is written into the matching text field, which
     * getConditionalColor later parses back. Items other than the two pickers are ignored.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        TMField selectedField = fields.getSelectedValue();
        if (selectedField == null) {
            return;
        }
        if (e.getItem() == timeLeft) {
            CalculatorValue leftValue = CalculatorValues.dateTimeValue(selectedField, timeLeft.getTimeInMillis());
            operandLeft.setText(leftValue.getDisplayString());
        } else if (e.getItem() == timeRight) {
            CalculatorValue rightValue = CalculatorValues.dateTimeValue(selectedField, timeRight.getTimeInMillis());
            operandRight.setText(rightValue.getDisplayString());
        }
    }

    /**
     * Standalone demo for the ORDERS basket. It preloads a cell rule on the field looked up by
     * string key, with a string first operand and GT_OP, and builds the frame inside invokeLater
     * so it runs on the event dispatch thread.
     */
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(() -> {
            LookAndFeelUtil.installLafNimbus();
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());
            TMField symbolField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19");
            ColorTMFields colorFields = new ColorTMFields(BasketType.ORDERS);
            colorFields.setConditionalColor(new ConditionalColor.Builder()
                    .isCell(true)
                    .fgColor(Color.WHITE)
                    .bgColor(Color.BLACK)
                    .field(symbolField)
                    .firstValue(CalculatorValues.stringValue(symbolField, "INTC"))
                    .compareOperator(CompareOperator.GT_OP)
                    .build());
            frame.add(colorFields);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
