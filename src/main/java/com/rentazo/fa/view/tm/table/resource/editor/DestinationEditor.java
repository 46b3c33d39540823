/*
 * Edits a tree-table cell's destination through a non-editable, autocompleting combo box. Whether
 * a cell may be edited is decided by one shared check, used both when an event asks if editing may
 * start and when the editor component is requested: the value must be a ColumnValue on an
 * editable, unlocked, non-cash node whose column lies inside the row's format. updateComboBoxItems
 * fills the list from the node's targets and records the node and its security type, which
 * stopCellEditing and the setup dialog read later. Items and cell values are matched by display
 * string, ignoring case, and the dashed none entry is treated as the plain NONE value.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.collect.SortedSetMultimap;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.destination.Destinations;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.autocomplete.ItemStringCallbackInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.OETicketDestinationsPrefsPanel;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.EventObject;
import java.util.Optional;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class DestinationEditor extends NJComboBoxAbstractCellEditor {

  private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
  private static final String NONE = STRINGS.getString("CB_Destination_None");
  /**
   * List-only form of NONE; transformComboItemToValue and isMatch map it back, so a committed cell
   * holds NONE without the dashes.
   */
  private static final String DASH_NONE = "-" + NONE + "-";
  private final NJComboBox<String> editor;
  /**
   * Node of the cell being edited, set by updateComboBoxItems; while it is null, stopCellEditing
   * does not handle the Setup entry.
   */
  private TreeTableNode node = null;
  /**
   * Security type of that node's first symbol, 0 when it has none; passed to the setup dialog.
   */
  private int lastSecurityType = 0;

  public DestinationEditor() {
    this(new NJComboBox<>());
  }

  private DestinationEditor(NJComboBox<String> editor) {
    super(editor);
    this.editor = editor;
    this.editor.setEditable(false);
    // Not editable, so only listed entries can be chosen; autocomplete matches on the same display
    // strings the rest of this class compares.
    this.editor.setAutoCompleteEnabled(true, new DisplayStringProvider());
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                               int row, int column) {
    // A null component tells the table there is nothing to edit in this cell.
    if (!isEditableColumnValue(column, value)) {
      return null;
    }

    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  /**
   * Rejects, in order: values that are not ColumnValue, nodes that are not EditableTreeTableNode
   * or not editable, columns past the row format (a 5-field format refuses column 5), cash items,
   * and fields the node has locked.
   */
  private boolean isEditableColumnValue(int column, Object value) {
    if ((value instanceof ColumnValue) == false) {
      return false;
    }

    final ColumnValue columnValue = (ColumnValue) value;

    TreeTableNode node = columnValue.getTreeTableNode();
    if ((node instanceof EditableTreeTableNode) == false) {
      return false;
    }

    if (!node.isEditable()) {
      return false;
    }

    ColumnFormat columnFormat = node.getTreeTableRow().getColumnFormat();
    if (column >= columnFormat.size()) {
      return false;
    }

    Optional<SymbolData> symbol = node.firstSymbolData();
    if (symbol.isPresent() && symbol.get().isCashItem())
      return false;

    TMField field = columnFormat.get(column);
    return !node.isLocked(field);
  }

  @Override
  protected void updateComboBoxItems(JTable table, Object value, int row, int column) {
    if ((value instanceof ColumnValue) == false) {
      return;
    }

    final ColumnValue columnValue = (ColumnValue) value;
    node = columnValue.getTreeTableNode();
    // Captured here so the setup dialog can later be opened for the right security type.
    lastSecurityType = node.firstSymbolData().map(s -> s.getSecurityType()).orElse(0);

    SortedSetMultimap<ExchangeCode, OEFieldDestination> destinations =
        Destinations.getDestinationsByExchange(node.getTargets());


    // Collecting the names into a set drops duplicates, such as one destination listed under two
    // exchanges, before the fixed entries are added.
    Vector<String> comboList = new Vector<>(
        destinations.values().stream().map(f -> f.toString()).collect(Collectors.toSet()));
    comboList.add(0, DASH_NONE);
    comboList.add("Setup...");
    // Sorting runs after both fixed entries are added, so the none and Setup entries take their
    // alphabetical places among the destinations, ignoring case.
    Collections.sort(comboList, String.CASE_INSENSITIVE_ORDER);
    editor.setModel(new DefaultComboBoxModel<String>(comboList));
  }

  @Override
  protected Object transformValueToComboItem(Object value) {
    Object item = null;
    if (value instanceof ColumnValue) {
      Object obj = ((ColumnValue) value).toString();
      item = getComboBoxItemFor(obj);
    } else {
      item = getComboBoxItemFor(value);
    }
    return item;
  }

  @Override
  protected Object transformComboItemToValue(Object comboItem) {
    String destStr = null;
    if (comboItem != null) {
      destStr = getDisplayStringFor(comboItem);
    }
    if (DASH_NONE.equalsIgnoreCase(destStr)) {
      destStr = NONE;
    }
    return destStr;
  }

  @Override
  public boolean stopCellEditing() {
    Object selectedObject = editor.getSelectedItem();

    if (selectedObject != null && node != null) {
      String destString = getDisplayStringFor(selectedObject);
      // Setup is an action, not a destination: the preferences dialog is queued and the selection
      // reset to the none entry before the edit is committed, so Setup itself is not left as the
      // chosen item.
      if ("Setup...".equalsIgnoreCase(destString)) {
        doSetupDialog(editor.getParent());
        editor.setSelectedItem(DASH_NONE);
      }
      return super.stopCellEditing();
    }

    return super.stopCellEditing();
  }

  @Override
  public boolean isCellEditable(EventObject eventObject) {
    // Mouse events test the cell under the pointer, other events the selected cell; indices
    // outside the table give false before the model is read.
    if (eventObject == null)
      return false;

    Object source = eventObject.getSource();
    if ((source instanceof JTable) == false)
      return false;

    JTable table = (JTable) source;
    final int column;
    final int row;
    if (eventObject instanceof MouseEvent) {
      MouseEvent mouseEvent = (MouseEvent) eventObject;
      Point mouseLoc = mouseEvent.getPoint();
      column = table.columnAtPoint(mouseLoc);
      row = table.rowAtPoint(mouseLoc);
    } else {
      row = table.getSelectedRow();
      column = table.getSelectedColumn();
    }

    if (row < 0 || column < 0 || row >= table.getRowCount() || column >= table.getColumnCount())
      return false;

    Object value = table.getModel().getValueAt(row, column);

    // Same rule as getTableCellEditorComponent, so editing is not started on a cell that would get
    // no editor.
    return isEditableColumnValue(column, value);
  }

  private void doSetupDialog(Container parent) {
    // Queued with invokeLater so the dialog opens after the current event has been handled,
    // letting the edit finish first.
    SwingUtilities.invokeLater(
        () -> OETicketDestinationsPrefsPanel.showAsDialog(parent, OESettingsData.loadDefaults(),
            lastSecurityType, CustomDestinationUtils.Context.TRADE_MANAGER));
  }

  private class DisplayStringProvider implements ItemStringCallbackInterface {
    public String getItemName(Object item) {
      // Gives autocomplete the same display text used for matching.
      return getDisplayStringFor(item);
    }
  }

  /**
   * Linear scan of the model; the first item whose display string matches wins, otherwise the
   * given object is returned as is.
   */
  private Object getComboBoxItemFor(Object item) {
    Object matchedItem = item;
    for (int i = 0; i < editor.getItemCount(); i++) {
      Object itemAt = editor.getItemAt(i);
      if (isMatch(itemAt, item)) {
        matchedItem = itemAt;
        break;
      }
    }
    return matchedItem;
  }

  /**
   * Two nulls match and a single null does not; the dashed none entry is normalised on both sides,
   * so the list entry matches a stored NONE cell in any letter case.
   */
  private boolean isMatch(Object itemA, Object itemB) {
    String strA = getDisplayStringFor(itemA);
    String strB = getDisplayStringFor(itemB);

    if (strA == null) {
      return strB == null;
    } else if (strB == null) {
      return false;
    }

    // make sure our -none- string gets the right value:
    if (DASH_NONE.equalsIgnoreCase(strA)) {
      strA = NONE;
    }
    if (DASH_NONE.equalsIgnoreCase(strB)) {
      strB = NONE;
    }

    return strA.equalsIgnoreCase(strB);
  }

  /**
   * Destinations use their display string, strings pass unchanged, other objects use toString, and
   * null stays null.
   */
  private String getDisplayStringFor(Object item) {
    String str = null;
    if (item instanceof OEFieldDestination) {
      str = ((OEFieldDestination) item).getDisplayString();
    } else if (item instanceof String) {
      str = (String) item;
    } else if (item != null) {
      str = item.toString();
    }
    return str;
  }

}
