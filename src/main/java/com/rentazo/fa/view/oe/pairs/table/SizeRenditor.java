/*
 * Edits leg sizes with one SizeIncrementEditor spinner shared by every cell, while keeping
 * LockableRenditor's lock icon and lock-on-change behaviour. Starting an edit first lets the
 * superclass record the lock state and old value, then takes the spinner increment from a
 * SizeLegAttribute and loads the value. getCellEditorValue commits the spinner and returns its
 * number, and the setters pass limits and increments straight through to the spinner.
 */
package com.rentazo.fa.view.oe.pairs.table;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SizeLegAttribute;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.JTable;

public class SizeRenditor extends LockableRenditor
{
  PairsAttribute attr;
  SizeIncrementEditor sizeIncrementEditor = new SizeIncrementEditor();

  public SizeRenditor() {
    configureEditor(sizeIncrementEditor);
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // Must run first so the lock state and old value are recorded for stopCellEditing.
    super.getTableCellEditorComponent(table, value, isSelected, row, column);
    // Casts rowObject to PairsLeg without a type check.
    attr = ((PairsLeg) rowObject).getLegAttribute(table.convertColumnIndexToModel(column));
    if (attr instanceof SizeLegAttribute) {
      sizeIncrementEditor.setIncrement(((SizeLegAttribute) attr).getSizeIncrement());
    }
    setSpinnerValue(value);
    return sizeIncrementEditor;
  }

  public void setSpinnerValue(Object value) {
    Object numberValue = null;
    if (value instanceof PairsAttribute) {
      value = ((PairsAttribute) value).getValue();
    }
    if (value instanceof Number) {
      numberValue = value;
    } else if (value != null) {
      try {
        // Text is parsed as a whole number, so "12.5" or any non-numeric text is skipped.
        numberValue = Long.parseLong(value.toString());
      } catch (NumberFormatException e) {
      }
    }
    // When nothing parses, the shared spinner keeps the value left from the previous edit.
    if (numberValue != null) {
      try {
        sizeIncrementEditor.getModel().setValue(numberValue);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public Object getCellEditorValue() {
    try {
      // A parse failure is ignored, so invalid typed text yields the spinner's last valid value.
      sizeIncrementEditor.commitEdit();
    } catch (ParseException e) {
    }
    return sizeIncrementEditor.getValue();
  }

  public void setLotSizeSpinning(boolean enableLotSizeSpinning) {
    sizeIncrementEditor.setLotSizeSpinning(enableLotSizeSpinning);
  }

  public void setSizeIncrement(int sizeIncrement) {
    sizeIncrementEditor.setIncrement(sizeIncrement);
  }

  public void setSizeIncrement(SymbolData symbolData) {
    sizeIncrementEditor.setIncrement(symbolData);
  }

  public void setMinimumValue(long minimumValue) {
    sizeIncrementEditor.setMinimum(minimumValue);
  }

  public void setMaximumValue(long maximumValue) {
    sizeIncrementEditor.setMaximum(maximumValue);
  }
}
