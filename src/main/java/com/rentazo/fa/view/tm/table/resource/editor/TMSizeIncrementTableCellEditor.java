/*
 * Opens a spinner-style size editor with one click on a row of a TMTable. Each request reads the
 * row's node from the table, configures the inherited editor with lot-size spinning, the symbol's
 * step size, two transform actions on the node and a minimum of 0, then lets the superclass build
 * the component.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.base.Function;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.CTransformAction;
import com.rentazo.fa.view.SizeIncrementTableCellEditor;
import com.rentazo.fa.view.TTransformAction;
import com.rentazo.fa.view.tm.table.TMTable;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.Optional;

import javax.swing.JTable;

@SuppressWarnings("serial")
public class TMSizeIncrementTableCellEditor extends SizeIncrementTableCellEditor {

    /**
     * Held weakly so the editor does not keep the table reachable; once the table is collected,
     * requests return null.
     */
    final WeakReference<TMTable> tmTableRef;

    Component editorComponent;

    public TMSizeIncrementTableCellEditor(TMTable tmTable) {
        // A single click starts editing instead of the default count.
        this.setClickCountToStart(1);
        this.tmTableRef = new WeakReference<>(tmTable);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value, boolean isSelected, int row, int column) {
        TMTable tmTable = this.tmTableRef.get();
        if (tmTable==null) {
            return null;
        }
        // The node comes from the table by row index, not from the cell value; a missing node or
        // symbol gives no editor.
        TreeTableNode node = tmTable.getTreeTableNode(row);
        if (node==null) {
            return null;
        }
        Optional<SymbolData> symbolDataOptional = node.firstSymbolData();
        if (!symbolDataOptional.isPresent()) {
            return null;
        }
        SymbolData symbolData = symbolDataOptional.get();
        setLotSizeSpinning(true);
        setStepSize(symbolData);
        addTransformAction(new TTransformAction(node));
        addTransformAction(new CTransformAction(node));
        setMinimum(0);
        // Configuration is applied before this call so the component is built with the step size
        // and minimum just set.
        editorComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (editorComponent != null) {
            editorComponent.setFont(table.getFont());
        }
        // Cash-item symbols get a disabled editor.
        boolean isFX = symbolData!=null && symbolData.isCashItem();
        editorComponent.setEnabled(!isFX);
        return this.editorComponent;
    }

    /**
     * Factory that builds one editor per table.
     */
    public static Function<TMTable, TMSizeIncrementTableCellEditor> SIZE_CELL_EDITOR = TMSizeIncrementTableCellEditor::new;
}
