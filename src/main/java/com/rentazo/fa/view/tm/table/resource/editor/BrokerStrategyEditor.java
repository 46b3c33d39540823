/*
 * Edits a broker strategy with an auto-complete combo box, in one of two modes. When the table's
 * model is a DestStrategyTableModel, the model supplies the strategy list and current value, and
 * selections the user makes are reported to registered BrokerStrategyChangeListeners through
 * actionPerformed. For any other table, the editor works on a TMTable tree node: it fills the list
 * from the node's edited destination and selects the node's broker value. The editor is bound to a
 * table by the BROKER_STRATEGY_EDITOR factory, or later by isCellEditable through a mouse event
 * source. Listeners are one-shot, because firing a change removes them all.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.algo.CustomStrategyHandler;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.destination.Destinations;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.models.DestStrategyTableModel;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JTable;

import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

public class BrokerStrategyEditor extends ComboBoxCellEditor implements ActionListener {

    int failedAttempts = 0;
    private final AutoCompleteComboBox editor;
    /**
     * The node's edited value for this field is the destination used to look up strategies.
     */
    private static TMField DESTINATION_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");
    /**
     * Broker field holding the node's current strategy; it is read to preselect the combo box and
     * to detect a changed choice.
     */
    private static TMField BROKER_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106");
    private final List<BrokerStrategyChangeListener> brokerStrategyChangeListeners = new ArrayList<>();
    private final Object brokerStrategyChangeListLock = new Object();
    /**
     * Last strategy reported or reset to empty; actionPerformed fires only when the new selection
     * differs from it.
     */
    private String previousStrategy = "";
    /**
     * Side and destination are passed unchanged to listeners on each fire; only their setters
     * change them.
     */
    private Integer side = 0;
    private String destination = "";
    private TMTable tmTable;    // may also be picked up from the event source when the cell editable test is called
    /**
     * Set by the TMTable path of getTableCellEditorComponent and read by the item listener below.
     */
    private TreeTableNode selectedNode;

    /**
     * Both constructors are private, so callers create instances through BROKER_STRATEGY_EDITOR.
     */
    private BrokerStrategyEditor(TMTable table) {
        this(new AutoCompleteComboBox());
        tmTable = table;
    }

    private BrokerStrategyEditor(AutoCompleteComboBox editor) {
        super(editor);
        this.editor = editor;
        previousStrategy = "";

        // clear the node's plugin description when the user selects a different strategy
        this.editor.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events count, so the matching DESELECTED event of the old item is
                // ignored.
                if (e.getStateChange() == ItemEvent.SELECTED && selectedNode != null) {
                    String newValue = (String) e.getItem();
                    CalculatorValue oldValue = selectedNode.getOrCalculateValue(BROKER_FIELD);
                    // Example: the node's broker shows "A" and the user picks "B", so the plugin
                    // description is cleared; picking "A" again leaves it untouched.
                    if (oldValue != null && newValue != null && !oldValue.getDisplayString().equals(newValue)) {
                        selectedNode.setPluginDescription(null);
                    }
                }
            }
        });
    }

    @Override
    public boolean isCellEditable(EventObject eventObject) {
        if (eventObject instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent) eventObject;
            Point mouseLoc = mouseEvent.getPoint();

            // The table is cached the first time a mouse event comes from a TMTable, and later
            // calls of either kind reuse it.
            if (tmTable == null) {
                Object source = mouseEvent.getSource();
                if (source instanceof TMTable) {
                    tmTable = (TMTable) source;
                }
            }
            if (tmTable == null) {
                return false;
            }

            int column = tmTable.columnAtPoint(mouseLoc);
            int row = tmTable.rowAtPoint(mouseLoc);

            return isCellEditable(tmTable, row, column);

        } else {
            // Non-mouse events, such as keystrokes, use the current selection and need a table
            // captured earlier.
            if (tmTable == null) {
                return false;
            }
            int column = tmTable.getSelectedColumnIndex();
            int row = tmTable.getSelectedRow();

            return isCellEditable(tmTable, row, column);
        }
    }

    /**
     * Missing field or node counts as editable. A node whose first symbol is a cash item does not;
     * otherwise the node's lock on the column's field decides.
     */
    private boolean isCellEditable(TMTable table, int row, int column) {
        TMField fid = table.getFieldByViewIndex(column);
        TreeTableNode node = table.getTreeTableNode(row);

        if (fid != null && node != null) {
            SymbolData symbolData = node.firstSymbolData().orElse(null);
            if (symbolData != null && (symbolData.isCashItem())) {
                return false;
            }
            return !node.isLocked(fid);
        }
        return true;
    }


    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component editorComp = null;
        if (table.getModel() instanceof DestStrategyTableModel) {
            String destinationString = ((DestStrategyTableModel) table.getModel()).getDestination();
            SymbolData sd = ((DestStrategyTableModel) table.getModel()).getSymbolData();
            // Strategies for the model's destination and symbol, minus any that
            // CustomStrategyHandler marks as custom handling for that pair.
            List<String> exDestList = Destinations.getBrokerStrategys(destinationString, sd).stream()
                    .filter(s -> !CustomStrategyHandler.isCustomHandling(destinationString, s, sd))
                    .collect(Collectors.toList());
            editor.setNewData(new Vector<>(exDestList));

            // set current value on DSD JTable
            String currentStrategy = ((DestStrategyTableModel) table.getModel()).getBrokerStrategy();
            // Example: the model holds "X" but the list is ["A", "B"], so "A" is selected; with an
            // empty list the selection becomes "".
            if (!exDestList.contains(currentStrategy)) {
                if (exDestList.isEmpty()) {
                    currentStrategy = "";
                } else {
                    currentStrategy = exDestList.get(0);
                }
            }
            if (currentStrategy != null) {
                // The action listener is unhooked so that this programmatic selection does not
                // reach actionPerformed; the re-add leaves the editor hooked whether or not it was
                // before.
                editor.removeActionListener(this);
                editor.setSelectedItem(currentStrategy);
                editor.addActionListener(this);
                // Reset so the user's first real choice, say "A", fires a change from "" to "A".
                previousStrategy = "";
            }
            editorComp = editor;
        } else {
            // Outside a DestStrategyTableModel there is no editor until a table has been bound
            // through the factory or isCellEditable.
            if (tmTable == null) {
                // still null
                return null;
            }
            if (!isCellEditable(tmTable, row, column)) {
                return null;
            }
            TreeTableNode node = tmTable.getTreeTableNode(row);
            // Recorded before the type check, so the item listener sees this node even when no
            // editor is returned.
            selectedNode = node;
            if (node instanceof EditableTreeTableNode) {
                editor.clearCurrentIndex();
                EditableTreeTableNode editNode = (EditableTreeTableNode) node;
                SymbolData symbolData = editNode.firstSymbolData().orElse(null);

                CalculatorValue destinationValue = editNode.getEditedValue(DESTINATION_FIELD);
                // The list is refreshed only when both an edited destination and a symbol exist;
                // otherwise the previous list stays.
                if (destinationValue != null && symbolData != null) {
                    String destinationString = destinationValue.getDisplayString();
                    List<String> exDestList = Destinations.getBrokerStrategys(destinationString, symbolData).stream()
                            .filter(s -> !CustomStrategyHandler.isCustomHandling(destinationString, s, symbolData))
                            .collect(Collectors.toList());
                    editor.setNewData(new Vector<>(exDestList));
                }

                CalculatorValue newValue = node.getOrCalculateValue(BROKER_FIELD);
                if (newValue != null && editor.isEnabled()) {
                    String name = newValue.getDisplayString();
                    editor.setSelectedItem(name);
                }

                editorComp = editor;
            }
        }

        if (editorComp != null) {
            editorComp.setFont(table.getFont());
        }
        return editorComp;
    }


    @Override
    public void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();

        // Only reacts while the combo box sits inside an EnhancedJTable, that is, while it is
        // editing there.
        if (source instanceof AutoCompleteComboBox) {
            AutoCompleteComboBox comboBox = (AutoCompleteComboBox) source;
            Container comboBoxParent = comboBox.getParent();
            if (comboBoxParent instanceof EnhancedJTable) {
                String selectedStrategy = "";
                Object selectedItem = comboBox.getSelectedItem();

                // A null or empty selection both become "".
                if (selectedItem != null) {
                    String selectedItemValue = selectedItem.toString();
                    if (!selectedItemValue.isEmpty()) {
                        selectedStrategy = selectedItemValue;
                    }
                }
                // Example: previous "A" and the user picks "A" again, so nothing fires; picking
                // "B" fires ("A", "B"). The previous value is updated in both cases.
                if (!selectedStrategy.equals(previousStrategy)) {
                    fireBrokerStrategyChange(destination, previousStrategy, selectedStrategy);
                }
                previousStrategy = selectedStrategy;
            }
        }
    }

    public void fireBrokerStrategyChange(String destination, String oldStrategy, String newStrategy) {
        // A snapshot is taken and every listener is removed before any is notified, so each is
        // called once. A listener that re-registers inside its callback waits for the next change.
        List<BrokerStrategyChangeListener> copiedList = new ArrayList<>();
        for ( int r=0; r<brokerStrategyChangeListeners.size(); r++ ) {
            copiedList.add(brokerStrategyChangeListeners.get(r));
        }
        removeAllBrokerStrategyChangeListener();
        for (BrokerStrategyChangeListener listener : copiedList) {
            listener.strategyChanged(destination, oldStrategy, newStrategy, side);
        }
    }

    /**
     * Each new listener hooks this editor onto the combo box once more, and each removal unhooks
     * it once, so hookups follow the listener count.
     */
    public void addBrokerStrategyChangeListener(BrokerStrategyChangeListener listener) {
        synchronized (brokerStrategyChangeListLock) {
            if (!brokerStrategyChangeListeners.contains(listener)) {
                brokerStrategyChangeListeners.add(listener);
                editor.addActionListener(this);
            }
        }
    }

    public void removeBrokerStrategyChangeListener(BrokerStrategyChangeListener listener) {
        synchronized (brokerStrategyChangeListLock) {
            if (brokerStrategyChangeListeners.contains(listener)) {
                brokerStrategyChangeListeners.remove(listener);
                editor.removeActionListener(this);
            }
        }
    }

    public void removeAllBrokerStrategyChangeListener() {
        // Iterates over a copy because each removal changes the underlying list.
        List<BrokerStrategyChangeListener> copiedList = new ArrayList<>();
        for ( int r=0; r<brokerStrategyChangeListeners.size(); r++ ) {
            copiedList.add(brokerStrategyChangeListeners.get(r));
        }
        for (BrokerStrategyChangeListener listener : copiedList) {
            removeBrokerStrategyChangeListener(listener);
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
    /**
     * Empties the list directly, without the action-listener unhooking that
     * removeBrokerStrategyChangeListener performs.
     */
    public void cleanup( ) {
        this.brokerStrategyChangeListeners.clear();
    }


    /**
     * Factory that creates an editor already bound to the given TMTable.
     */
    public static Function<TMTable, BrokerStrategyEditor> BROKER_STRATEGY_EDITOR = BrokerStrategyEditor::new;
}
