/*
 * Swing panel for composing one comparison filter. The user picks an operator, types one or two
 * operands and presses Add. That builds a COMPARE-sourced FieldPredicate and passes it to the
 * ColumnFieldView given at construction. The second operand field is visible only for RANGE_OP,
 * and main shows the panel on its own with a view that ignores every predicate.
 */
package com.rentazo.fa.view.tm.filter;

import com.rentazo.fa.data.tm.calculator.value.CompareOperator;
import com.rentazo.fa.data.tm.field.ColumnFieldProvider;
import com.rentazo.fa.data.tm.field.FormatColumnFieldProvider;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class CompareFilterPanel extends JPanel implements ActionListener {
    /**
     * Action commands let the single actionPerformed tell operator changes from Add presses.
     */
    static final String CMD_OPERATORS = "cmd.operators";
    static final String CMD_ADD = "cmd.add";

    final JButton add;
    final JComboBox<CompareOperator> operators;
    final JTextField leftOperand;
    final JTextField rightOperand;

    final ColumnFieldProvider fieldProvider;

    final ColumnFieldView fieldView;

    /**
     * The combo's listener is attached before the initial setSelectedItem, so that selection runs
     * updateOperators. This sets the second field's visibility to match the starting operator.
     */
    public CompareFilterPanel(ColumnFieldView fieldView) {
        this.fieldProvider = fieldView.getColumnFieldProvider();
        this.fieldView = fieldView;

        this.add = new JButton("Add");
        this.add.setActionCommand(CMD_ADD);
        this.add.addActionListener(this);
        // Every CompareOperator value is offered.
        this.operators = new JComboBox<>(CompareOperator.values());
        this.operators.setActionCommand(CMD_OPERATORS);
        this.operators.addActionListener(this);
        this.leftOperand = new JTextField(10);
        this.rightOperand = new JTextField(10);

        // MigLayout hidemode 3 gives an invisible component no space, so hiding the right operand
        // collapses its cell.
        setLayout(new MigLayout("ins 0, hidemode 3"));
        add(this.operators, "pushx, growx");
        add(this.add, "wrap");
        // Left and right operands share the second row, and the left one takes the spare width.
        add(this.leftOperand, "split 2, spanx, pushx, growx");
        add(this.rightOperand);

        this.operators.setSelectedItem(CompareOperator.EQ_OP);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands other than the two constants are ignored.
        switch (e.getActionCommand()) {
            case CMD_OPERATORS:
                updateOperators();
                break;
            case CMD_ADD:
                addFilter();
                break;
        }

    }


    private void addFilter() {
        // An empty left operand adds nothing. The right operand is not checked, and its text is
        // always included in the predicate.
        if (this.leftOperand.getText().isEmpty()) {
            return;
        }

        FieldPredicate fieldPredicate = createPredicate();

        this.fieldView.addFieldPredicate(fieldPredicate);

        // Clears both text fields after the view receives the predicate; the chosen operator stays
        // selected.
        reset();

    }

    private void reset() {
        this.leftOperand.setText("");
        this.rightOperand.setText("");
    }

    private FieldPredicate createPredicate() {
        return new FieldPredicate.Builder(this.fieldProvider)
                .compareOperator(getSelectedOperator())
                .leftOperand(this.leftOperand.getText())
                .rightOperand(this.rightOperand.getText())
                .filterDataSource(FieldPredicate.FilterDataSource.COMPARE)
                .build();
    }

    /**
     * An index of -1, meaning no selection, falls back to EQ_OP.
     */
    private CompareOperator getSelectedOperator() {
        int index = this.operators.getSelectedIndex();
        if (index < 0) {
            return CompareOperator.EQ_OP;
        } else {
            return this.operators.getItemAt(index);
        }
    }

    private void updateOperators() {
        switch (getSelectedOperator()) {
            case RANGE_OP:
                this.rightOperand.setVisible(true);
                break;
            default:
                this.rightOperand.setVisible(false);
                break;
        }
        // Needed because a visibility change under hidemode 3 alters the layout.
        revalidate();
    }

    /**
     * Builds the demo on the Swing thread. Its view's add and remove methods do nothing, so Add
     * only clears the fields.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            LookAndFeelUtil.installLafNimbus();

            FormatColumnFieldProvider provider = new FormatColumnFieldProvider(
                    TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19"));
            ColumnFieldView fieldView = new ColumnFieldView() {
                @Override
                public ColumnFieldProvider getColumnFieldProvider() {
                    return provider;
                }

                @Override
                public void addFieldPredicate(FieldPredicate fieldPredicate) {
                }

                @Override
                public void removeFieldPredicate(FieldPredicate fieldPredicate) {
                }
            };
            CompareFilterPanel select = new CompareFilterPanel(fieldView);
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());
            frame.add(select, BorderLayout.CENTER);
            frame.pack();
            frame.setVisible(true);
        });
    }

    /**
     * Callback the panel needs: it supplies the field provider and receives each predicate the
     * user builds.
     */
    public interface ColumnFieldView {
        ColumnFieldProvider getColumnFieldProvider();

        void addFieldPredicate(FieldPredicate fieldPredicate);

        void removeFieldPredicate(FieldPredicate fieldPredicate);
    }
}
