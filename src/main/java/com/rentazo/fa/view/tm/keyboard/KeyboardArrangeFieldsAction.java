/*
 * Binds Shift+Comma on a table to a Swing action that rewrites the table's column format. On each
 * press it reads the current columns, strips the fields in REMOVE_FIELDS and ARRANGE_FIELDS, then
 * reinserts ARRANGE_FIELDS in list order just after SYMBOL_FID and stores the result as a new
 * ColumnFormat. The constructor installs the binding, and uninstall takes it out of the same input
 * and action maps.
 */
package com.rentazo.fa.view.tm.keyboard;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.view.tm.table.TMTable;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * KeyboardArrangeFieldsAction. Auto-arranges fields.
 * Selected fields 65491, 65464 and 42 are placed right after the symbol column; field 106 is removed.
 */
public class KeyboardArrangeFieldsAction extends AbstractAction {

    static final ImmutableList<TMField> ARRANGE_FIELDS = new ImmutableList.Builder<TMField>()
        .add(TMFields.getFieldByIntegerKey(65491))
        .add(TMFields.getFieldByIntegerKey(65464))
        .add(TMFields.getFieldByIntegerKey(42))
        .build();
    static final ImmutableList<TMField> REMOVE_FIELDS = new ImmutableList.Builder<TMField>()
        .add(TMFields.getFieldByIntegerKey(106))
        .build();
    static final TMField SYMBOL_FID = TMFields.getFieldByIntegerKey(19);

    final TMTable tmTable;

    /**
     * Constructor.
     *
     * @param tmTable    A table.
     */
    public KeyboardArrangeFieldsAction(TMTable tmTable) {
        this.tmTable = tmTable;
        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, InputEvent.SHIFT_DOWN_MASK);
        putValue(Action.ACCELERATOR_KEY, keyStroke);
        // Registered under WHEN_IN_FOCUSED_WINDOW, so the keystroke fires while any component in
        // the table's window has focus; the action itself is the action-map key, which uninstall
        // reuses.
        tmTable.getComponent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            (KeyStroke)getValue(Action.ACCELERATOR_KEY), this);
        tmTable.getComponent().getActionMap().put(this, this);
    }

    /**
     * Remove the key binding and the action.
     */
    public void uninstall() {
        tmTable.getComponent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .remove((KeyStroke)getValue(Action.ACCELERATOR_KEY));
        tmTable.getComponent().getActionMap().remove(this);
    }

    /**
     * Auto-arrange fields.
     *
     * @param e   Event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        final Iterable<TMField> selectedFields = tmTable.getColumnFormat();
        // Set to preserve the order.
        final Set<TMField> setFields = Sets.newLinkedHashSet(selectedFields);
        // Removing ARRANGE_FIELDS here keeps them from appearing twice after reinsertion; they are
        // added even when they were not selected before.
        setFields.removeAll(REMOVE_FIELDS);
        setFields.removeAll(ARRANGE_FIELDS);
        final List<TMField> newSelect = Lists.newArrayList(setFields);
        int index = newSelect.indexOf(SYMBOL_FID);
        // Arrange fields after the symbol, or at the beginning if there is no symbol.
        index = index < 0 ? 0 : index + 1;
        // Example: field keys A, 19, 42, B, 106 become A, 19, B; field 19 (SYMBOL_FID) sits at
        // index 1, so the three fields go in at index 2, giving A, 19, 65491, 65464, 42, B.
        newSelect.addAll(index, ARRANGE_FIELDS);

        tmTable.setColumnFormat(ColumnFormat.of(newSelect));
    }
}
