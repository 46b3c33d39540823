/*
 * Edits a row's time in force through a combo box offering DAY, GTC and GTD. When the user selects
 * an entry, the item listener stores the term on the bound node. For GTD it also decides from the
 * edited destination's capabilities whether the date picker shows a time, then sends an expire
 * modify with any end date to the node's first target. Both editor-component methods bind the node
 * and preselect the cell's current term while ignoreSelection is raised, so opening the editor
 * neither stores a term nor sends a modify.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.Optional;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.JTree;

public class ExpireEditor extends DefaultCellEditor {

  /**
   * The listener writes the term; the destination is read only to decide whether GTD shows a time.
   */
  private static final TMField termField = TMFields.getFieldByIntegerKey(31);
  private static final TMField destField = TMFields.getFieldByIntegerKey(42);
  
  private final OETermComboBox editor;
  private TreeTableNode node = null;
  /**
   * True only inside selectWithoutModify.
   */
  private boolean ignoreSelection = false;
  
  public ExpireEditor(OETermComboBox editor) {
    super(editor);
    this.editor = editor;
    editor.setModel(new DefaultComboBoxModel<String>(getExpireList()));
    // Two clicks are needed to start editing.
    setClickCountToStart(2);
    this.editor.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {

        if (ignoreSelection) {
          return;
        }

        // Only the SELECTED event acts, so deselecting the previous entry sends nothing and each
        // change sends a single modify.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          final Object obj = e.getSource();

          if (!(obj instanceof OETermComboBox)) {
            return;
          }

          String expireString = (String) e.getItem();
          
          OETermComboBox termComboBox = (OETermComboBox) obj;
          
          if (termComboBox.isGTD()) {

            // The time stays shown unless the destination can be identified and its allows(512)
            // check fails while allows3(8192) passes.
            boolean showTime = true;

            CalculatorValue destValue = node.getEditedValue(destField);
            if (destValue != null) {
              String destStr = destValue.getDisplayString();
              OEDestinations destinations = OEServerConnection.getDestinations();
              if (destinations != null) {
                OEFieldDestination destination = destinations.findDestination(destStr);
                if (destination == null) {
                  // A name missing from the server list may be a custom destination, whose parent
                  // destination then supplies the capabilities.
                  CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destStr);
                  if (customDest != null) {
                    destination = customDest.getParentDest();
                  }
                }
                if (destination != null) {
                  if (!destination.allows(512)
                      && destination.allows3(8192)) {
                    showTime = false;
                  }
                }
              }
            }

            termComboBox.setGTD(null, showTime);
          } else {
            // A term other than GTD clears any end date, so the modify below carries a null date.
            termComboBox.setGTDEndDate(null);
          }

          // Stored before the modify is sent, whether or not a target exists.
          node.setEditedValue(CalculatorValues.stringValue(termField, expireString));

          Date date = null;
          if (termComboBox.getGTDEndDate() != null) {
            date = termComboBox.getGTDEndDate().getDate();
          }

          Optional<TargetCalculatorProvider> target = TreeTableNodes.firstTargetCalculatorProvider(node);
          // Without a target the term is still stored on the node, but no modify is sent.
          if (target.isPresent()) {
            TargetUtil.sendExpireModify(target.get(), expireString, date);
          }
        }
      }

    });
  }

  /** Selects the item unseen by the item listener, so no term is stored and no modify sent. */
  private void selectWithoutModify(String expireStr) {
    ignoreSelection = true;
    try {
      editor.setSelectedItem(expireStr);
    } finally {
      ignoreSelection = false;
    }
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, //
      Object value, boolean isSelected, //
      int row, int column) {

    // Returns null unless the value is a ColumnValue with a node.
    if (value instanceof ColumnValue) {
      // node must be set before setSelectedItem; the selection made here is skipped by the item
      // listener, so it stores no term and sends no modify.
      node = ((ColumnValue) value).getTreeTableNode();
      if (node != null) {
        // Matches the table font.
        editor.setFont(table.getFont());
        // With no calculator value, the combo box keeps its previous selection.
        if (((ColumnValue) value).getCalculatorValue() != null) {
          String expireStr = ((ColumnValue) value).getCalculatorValue().getDisplayString();
          selectWithoutModify(expireStr);
        }
        return editor;
      }
    }
    return null;
  }

  @Override
  public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
      boolean leaf, int row) {
    // Same binding and preselection as for a table, without the font change.
    if (value instanceof ColumnValue) {
      node = ((ColumnValue) value).getTreeTableNode();
      if (node != null) {
        if (((ColumnValue) value).getCalculatorValue() != null) {
          String expireStr = ((ColumnValue) value).getCalculatorValue().getDisplayString();
          selectWithoutModify(expireStr);
        }
        return editor;
      }
    }
    return null;
  }

  /**
   * Builds a new list on each call; DAY, GTC, GTD is also the order in which the combo box shows
   * them.
   */
  public static Vector<String> getExpireList() {
    Vector<String> tifCollection = new Vector<>();
    tifCollection.add("DAY");
    tifCollection.add("GTC");
    tifCollection.add("GTD");
    return tifCollection;
  }

}
