/*
 * Edits a row's display size with a size-increment spinner and keeps it consistent with the rest
 * of the pending order. getTableCellEditorComponent binds the row's node, sets the spinner step
 * from the symbol's default order size, adds transform actions for that node, sets a minimum of 0
 * and disables the editor for cash items. When the spinner is a SizeIncrementEditor, each change
 * runs checkConditions against the last bound node, which clears a destination or order type that
 * does not permit a display size and clamps the size to the order quantity, posting a status
 * message for each correction. The node must therefore be bound before the spinner changes.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.CTransformAction;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SizeIncrementTableCellEditor;
import com.rentazo.fa.view.TTransformAction;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Optional;

import javax.swing.JSpinner;
import javax.swing.JTable;

public class DisplaySizeIncrementTableCellEditor extends SizeIncrementTableCellEditor {

  /**
   * Held weakly so the editor does not keep the table alive; once the table is gone, no editor is
   * returned.
   */
  final WeakReference<TMTable> tmTableRef;
  
  /**
   * Fields whose edited values checkConditions reads and rewrites on the bound node.
   */
  private final TMField destField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");
  private final TMField ordTypeField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464");
  private final TMField displaySizeField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-105");
  private final TMField ordQtyField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");
  /**
   * Read only to label the status messages.
   */
  private final TMField SYMBOL_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65440");
  private final TMField ACCOUNT_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24");
  private final TMField TARGET_ID_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36903");
  
  
  /**
   * Node of the row being edited, set by getTableCellEditorComponent and read by checkConditions
   * and the message methods.
   */
  private TreeTableNode node = null;
  
  public DisplaySizeIncrementTableCellEditor(TMTable table)
  {
    super();
    // A single click starts editing.
    setClickCountToStart(1);
    tmTableRef = new WeakReference<TMTable>(table);
    JSpinner spinner = getSpinner();
    // The listener is attached only when the spinner is a SizeIncrementEditor; any other spinner
    // gets no consistency checks.
    if (spinner instanceof SizeIncrementEditor) {
      ((SizeIncrementEditor) spinner).addChangeListener((ce) -> {
        checkConditions(getSpinner());
      });
    }
  }
  
  /**
   * Three independent checks run in turn on the node's edited values: destination, order type,
   * then order quantity. Each can correct the node and post its own message, so one change can
   * produce up to three messages.
   */
  private void checkConditions(JSpinner sizeSpinner) {
    Object value = getCellEditorValue();

    if (!(value instanceof Number)) {
      StringOut.println("[DisplaySizeIncrementTableCellEditor] Unsupported editor value: " + value);
      return;
    }

    /*
     * if displaySize field value is not positive, then return w/o doing any checks
     * 
     */
    int size = ((Number) value).intValue();
    if(size <= 0)
      return;

    // Uses the edited destination on the node, so a choice made earlier in the same edit is
    // checked.
    CalculatorValue destValue = node.getEditedValue(destField);

    OEDestinations destinations = OEServerConnection.getDestinations();
    String destStr = null;
    OEFieldDestination destination = null;
    if (destValue != null && destinations != null) {
      destStr = destValue.getDisplayString();
      if (destStr != null) {
        destination = destinations.findDestination(destStr);
        // A destination name not found in the server list is left alone; only a known destination
        // that refuses display size is cleared to an empty value.
        if (destination != null && !destinationAllowsDispSz(destination)) {
          CalculatorValue newValue = CalculatorValues.valueOf(destField, "");
          node.setEditedValue(newValue);

          sendDisplaySizeVsDestStatusMsg(destStr);
        }
      }
    }

    CalculatorValue ordType = node.getEditedValue(ordTypeField);

    if (ordType != null) {
      // The order type is rebuilt from its display string so that its integer code can be tested.
      OEFieldOrderType orderTypeField = new OEFieldOrderType(ordType.getDisplayString());
      if (!isDisplaySizeSupportedForOrderType(orderTypeField)) {
        CalculatorValue newValue = CalculatorValues.valueOf(ordTypeField, "");
        node.setEditedValue(newValue);

        // DispOrdType doesnt allow DispSz so remove
        sendDisplaySzVsOrderTypeStatusMsg(orderTypeField.getDisplayString());
      }
    }

    CalculatorValue ordQty = node.getEditedValue(ordQtyField);
    if (ordQty != null) {

      int displaySize = ((Number) value).intValue();
      // Example: a display size of 500 against an order quantity of 300 sets the spinner to 300,
      // writes the quantity's display string as the new display size, and reports 500 and 300 in
      // the message. Equal values pass unchanged.
      int orderQuantity = ordQty.getInteger();

      if (displaySize > orderQuantity) {

        // Change the editor value.
getSpinner().setValue(orderQuantity);  
        
        CalculatorValue newValue = CalculatorValues.valueOf(displaySizeField, ordQty.getDisplayString());
        node.setEditedValue(newValue);

        // DispSz is larger than OrdQty so limit it to OrdQty
        sendDisplaySzVsOrdQtyStatusMsg(displaySize, orderQuantity);
      }

    }
    
  }

  /**
   * Only order type codes 0, 4 and 10 are refused; every other code, including any not listed, is
   * treated as supporting a display size.
   */
  private boolean isDisplaySizeSupportedForOrderType(OEFieldOrderType orderType) {
    boolean supported = true;

    switch (orderType.getInteger()) {
    case 0:
    case 4:
    case 10:
      supported = false;
      break;
    default:
      break;
    }

    return supported;
  }

  /**
   * A false result from this allows check makes checkConditions clear the edited destination.
   */
  private boolean destinationAllowsDispSz(OEFieldDestination destination) {
    return destination.allows(1024);
  }

  /**
   * Each missing symbol, account or target ID leaves an empty string in the text; with no bound
   * node nothing is posted.
   */
  private void sendDisplaySzVsOrdQtyStatusMsg(int dispSz, int ordQty) {

    String symbolStr = "";
    String accountStr = "";
    String targetIDStr = "";
    if (node != null) {
      CalculatorValue symbol = node.getOrCalculateValue(SYMBOL_FID);
      if (symbol != null) {
        symbolStr = symbol.getDisplayString();
      }
      CalculatorValue account = node.getOrCalculateValue(ACCOUNT_FID);
      if (account != null) {
        accountStr = account.getDisplayString();
      }
      CalculatorValue targetID = node.getOrCalculateValue(TARGET_ID_FID);
      if (targetID != null) {
        targetIDStr = targetID.getDisplayString();
      }

      // Reports both the size that was entered and the quantity it was reduced to.
      ServerMessageEvent e = new ServerMessageEvent(this, 8,
          0, 20, "DispSz of \"" + dispSz
              + "\" cannot be larger then OrdQty size of \"" + ordQty + "\". DispSz has been set to " + ordQty
              + ". Symbol: \"" + symbolStr + "\" Account: \"" + accountStr + "\" Target ID: \"" + targetIDStr + "\"");

      SystemStatusFrame.addMessage(e);
    }
  }

  /**
   * Labelled like the quantity message; the order type is named by its display string.
   */
  private void sendDisplaySzVsOrderTypeStatusMsg(String orderType) {

    if (node == null)
      return;

    String symbolStr = "";
    String accountStr = "";
    String targetIDStr = "";
    CalculatorValue symbol = node.getOrCalculateValue(SYMBOL_FID);
    if (symbol != null) {
      symbolStr = symbol.getDisplayString();
    }
    CalculatorValue account = node.getOrCalculateValue(ACCOUNT_FID);
    if (account != null) {
      accountStr = account.getDisplayString();
    }
    CalculatorValue targetID = node.getOrCalculateValue(TARGET_ID_FID);
    if (targetID != null) {
      targetIDStr = targetID.getDisplayString();
    }

    ServerMessageEvent e = new ServerMessageEvent(this, 8,
        0, 20, "OrderType \"" + orderType
            + "\" does not allow a DispSz. Select a new OrderType. Symbol: \"" + symbolStr + "\" Account: \""
            + accountStr + "\" Target ID: \"" + targetIDStr + "\"");

    SystemStatusFrame.addMessage(e);

  }

  /**
   * Posted after the destination has been cleared, asking the user to choose another.
   */
  private void sendDisplaySizeVsDestStatusMsg(String destString) {

    if (node == null) {
      return;
    }

    String symbolStr = "";
    String accountStr = "";
    String targetIDStr = "";
    CalculatorValue symbol = node.getOrCalculateValue(SYMBOL_FID);
    if (symbol != null) {
      symbolStr = symbol.getDisplayString();
    }
    CalculatorValue account = node.getOrCalculateValue(ACCOUNT_FID);
    if (account != null) {
      accountStr = account.getDisplayString();
    }
    CalculatorValue targetID = node.getOrCalculateValue(TARGET_ID_FID);
    if (targetID != null) {
      targetIDStr = targetID.getDisplayString();
    }

    ServerMessageEvent e = new ServerMessageEvent(this, 8,
        0, 20, "DispSz is not supported for Destination \"" + destString
            + "\". Select a new Destination. Symbol: \"" + symbolStr + "\" Account: \"" + accountStr + "\" Target ID: \"" + targetIDStr + "\"");

    SystemStatusFrame.addMessage(e);

  }  
  
  @Override
  public Component getTableCellEditorComponent(JTable table, //
      Object value, boolean isSelected, //
      int row, int column) {

    // Returns null, so no editor appears, when the table has been collected, the row has no node,
    // or the node has no symbol data.
    TMTable tmTable = tmTableRef.get();
    if (tmTable == null)
      return null;

    node = tmTable.getTreeTableNode(row);
    if (node == null)
      return null;

    Optional<SymbolData> symbolDataOptional = node.firstSymbolData();
    if (!symbolDataOptional.isPresent()) {
      return null;
    }

    SymbolData symbolData = symbolDataOptional.get();

    // The step comes from the symbol's oe.default.size default, parsed with the default-locale
    // NumberFormat, so 1,000 reads as 1000 in a US locale; any exception, including a failed
    // parse, gives a step of 100. A blank symbol keeps whatever step this editor had before.
    String symbol = Strings.nullToEmpty(symbolData.getSubscribedSymbolString()).trim();
    if (!symbol.isEmpty()) {
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      double d;
      try {
        Number nbrVal = NumberFormat.getInstance().parse(
            CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbol, "oe.default.size"));
        d = nbrVal.doubleValue();
      }
      catch (Exception e) {
        d = 100d;
      }
      setStepSize(d);
    }
    
    // Transform actions are built for the node just bound.
    super.addTransformAction(new TTransformAction(node));
    super.addTransformAction(new CTransformAction(node));

    // Zero is the lowest value allowed, and checkConditions returns at once for it.
    this.setMinimum(0);
    
    Component editorComp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
    // Keeps the editor text in the table's font.
    if (editorComp != null && !table.getFont().equals(editorComp.getFont())) {
      editorComp.setFont(table.getFont());
    }
    
     // For cash items the editor is disabled, so their size is not changed here.
     editorComp.setEnabled(!symbolData.isCashItem());
    
    
    return editorComp;
  }
  
  
  
  /**
   * Factory that makes a separate editor for each table, each holding its own weak reference to
   * it.
   */
  public static Function<TMTable, DisplaySizeIncrementTableCellEditor> DISPLAY_SIZE_CELL_EDITOR = (tmTable) -> new DisplaySizeIncrementTableCellEditor(tmTable);
  
}
