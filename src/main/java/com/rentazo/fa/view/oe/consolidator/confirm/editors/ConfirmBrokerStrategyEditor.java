/*
 * Edits a broker strategy cell with an auto-complete combo box, either in a destination strategy
 * table or in an order detail table nested in one through a TwoLevelTableRow. When an edit starts,
 * getTableCellEditorComponent finds the DestStrategyTableModel, the destination and the symbol. It
 * then asks AlgoStrategyUtil for that destination's strategy names, loads them into the combo box,
 * and selects the current strategy or a replacement. When the user then picks an entry,
 * actionPerformed sends it to DestStrategyTableModel.setBrokerStrategy for the stored destination.
 * The fields tableModel, destination and previousStrategy carry state from the start of an edit to
 * these selection events.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.oe.consolidator.confirm.CustomTraversableTable;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.components.TwoLevelTableRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.DestStrategyTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

public class ConfirmBrokerStrategyEditor extends ComboBoxCellEditor implements ActionListener {

    private final AutoCompleteComboBox editor;
    /**
     * Last strategy sent to the model. It is reset to "" each time the list is reloaded, so the
     * first pick after loading always fires, even if it equals the loaded value. Example: "A" is
     * loaded, the user picks "A", "" differs from "A", and setBrokerStrategy(destination, "A")
     * runs.
     */
    private String previousStrategy = "";
    private Integer side = 0;
    private String destination = "";
    /**
     * Null until an edit starts in a matching table, and while it is null selections change
     * nothing. A nested table without a TwoLevelTableRow parent keeps the model from the previous
     * edit.
     */
    private DestStrategyTableModel tableModel = null;

    ConfirmBrokerStrategyEditor(AutoCompleteComboBox editor) {
        super(editor);
        this.editor = editor;
        this.editor.addActionListener(this);
        previousStrategy = "";
    }

    /**
     * Any event starts editing once the combo box exists.
     */
    public boolean isCellEditable(EventObject eventObject) {
        return editor != null;

    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {


        // This result is returned only when the model is of neither known kind or the nested cell
        // does not hold a String.
        Component editorComp =
                super.getTableCellEditorComponent(table, value, isSelected, row, column);

        TableModel tempTableModel = table.getModel();

        if (tempTableModel instanceof OrderDetailTableModel) {

            OrderDetailTableModel orderDetailTableModel = (OrderDetailTableModel) tempTableModel;
            Container orderDetailParent = table.getParent();

            if (orderDetailParent instanceof TwoLevelTableRow) {
                // The outer table's model is the one that takes strategy changes made in the
                // nested table.
                JTable parentTable = ((TwoLevelTableRow) orderDetailParent).getParentTable();
                if (parentTable != null) {

                    TableModel parentModel = parentTable.getModel();
                    if (parentModel instanceof DestStrategyTableModel) {

                        tableModel = (DestStrategyTableModel) parentModel;
                    }
                }
            }

            Object destObject = orderDetailTableModel.getValueAt(row, column);
            if (destObject != null && destObject instanceof String) {
                SymbolData sd = orderDetailTableModel.getSymbolData();
                destination = orderDetailTableModel.getDestination(row);
                String currentStrategy = (String) destObject;
                editorComp = setNewDataForExDest(currentStrategy, destination, sd);
            }

        } else if (tempTableModel instanceof DestStrategyTableModel) {
            tableModel = (DestStrategyTableModel) tempTableModel;
            // A DestStrategyTableModel holds one destination and one strategy, so row and column
            // are not used here.
            destination = tableModel.getDestination();
            SymbolData sd = tableModel.getSymbolData();
            String currentStrategy = tableModel.getBrokerStrategy();
            editorComp = setNewDataForExDest(currentStrategy, destination ,sd);


        }

        // Null when no strategy list exists for the destination, and JTable then does not start
        // editing.
        if (editorComp != null) {
            editorComp.setFont(table.getFont());
        }

        return editorComp;
    }

    /**
     * Returns null when no list exists, otherwise the loaded combo box. A current strategy missing
     * from the list is replaced by the first entry, or by "" when the list is empty; for example,
     * list [A, B] with current C selects A. The action listener is removed around setSelectedItem
     * so this programmatic selection does not write back to the model.
     */
    private Component setNewDataForExDest(String currentStrategy, String dest, SymbolData sd) {
        Component editorComp = null;
        List<String> exDestList = getExtDest(dest, sd);
        if (exDestList != null) {
            editor.clearCurrentIndex();
            editor.setNewData(new Vector<String>(exDestList));
            if (!exDestList.contains(currentStrategy)) {
                if (exDestList.isEmpty()) {
                    currentStrategy = "";
                } else {
                    currentStrategy = exDestList.get(0);
                }
            }
            if (currentStrategy != null) {
                editor.removeActionListener(this);
                editor.setSelectedItem(currentStrategy);
                editor.addActionListener(this);
                previousStrategy = "";
            }
            editorComp = editor;
        }
        return editorComp;

    }

    protected List<String> getExtDest(String destinationName, SymbolData sd) {
        return createStrategyListDest(destinationName, sd);
    }

    /**
     * For a custom destination, the list from getStrategyList is cleared and then holds only the
     * custom destination's strategy, when that strategy is non-empty. For other destinations all
     * display names are kept. Returns null when getStrategyList gives null.
     */
    public static List<String> createStrategyListDest(String destinationName, SymbolData sd) {
        List<String> exDestList = null;
        AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(destinationName, sd, false);
        AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList(destinationName, sd, true, false);
        if (algoDest != null && algoDest.isCustomDestination() && strategyList != null) {
            strategyList.clear();
            String strategy = algoDest.getCustomDestination().getStrategy();
            if (strategy != null && strategy.length() > 0) {
                strategyList.addAlgoStrategyIfMissing(strategy);
            }
        }
        if (strategyList != null) {
            exDestList = strategyList.getDisplayNameList();
        }

        return exDestList;
    }

    protected List<String> getExtDest(CustomDestination customDest) {
        // single entry: the strategy display name, or the strategy itself when no display name is set
        String strategyDisplayName = customDest.getStrategyDisplayName();
        // Falls back to the raw strategy, and if that is null too, the single entry is null.
        if (strategyDisplayName == null) {
            strategyDisplayName = customDest.getStrategy();
        }
        ArrayList<String> list = new ArrayList<String>();
        list.add(strategyDisplayName);

        return list;

    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        Object source = ev.getSource();
        if (source instanceof AutoCompleteComboBox) {

            AutoCompleteComboBox comboBox = (AutoCompleteComboBox) source;
            Container comboBoxParent = comboBox.getParent();

            // The combo box has a table as parent only while it is in use as a cell editor, so
            // selection events outside an edit are ignored.
            if ((comboBoxParent instanceof EnhancedJTable) || (comboBoxParent instanceof CustomTraversableTable)) {
                String selectedStrategy = "";
                // A null or empty selection counts as "".
                Object selectedItem = comboBox.getSelectedItem();
                if (selectedItem != null) {
                    String selectedItemValue = selectedItem.toString();
                    if (!selectedItemValue.isEmpty()) {
                        selectedStrategy = selectedItemValue;
                    }
                }

                // do not fire if the previous and selected are the same
                if (!selectedStrategy.equals(previousStrategy))
                    fireBrokerStrategyChange(destination, previousStrategy, selectedStrategy);
                // Updated even when nothing was fired, so repeating the same pick sends nothing.
                previousStrategy = selectedStrategy;
            }
        }
    }

    public void fireBrokerStrategyChange(String destination, String oldStrategy, String newStrategy){

        // Only the destination and the new strategy reach the model, and the old strategy is not
        // passed on.
        if (tableModel != null) {
            tableModel.setBrokerStrategy(destination, newStrategy);
        }

    }

    public Integer getSide() {
        return side;
    }

    public void setSide(Integer side) {
        this.side = side;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
