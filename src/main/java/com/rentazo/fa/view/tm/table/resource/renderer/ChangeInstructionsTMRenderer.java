/*
 * Renders tooltips for one table column, chosen by its field ID. The column's calculator value is
 * read from the current cell as a single text entry. Comma-separated parameter text is split into
 * one popup line per piece.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ChangeInstructionsTMRenderer extends AbstractToolTipTMRenderer
{

  private static final long serialVersionUID = -6712721013467182334L;

  public ChangeInstructionsTMRenderer(TMTable jTable)
  {
    super(jTable);
  }

  @Override
  public boolean isValidColumn(Object value)
  {
    if (value instanceof ColumnValue) {
      ColumnValue columnValue = (ColumnValue) value;
      TMField field = columnValue.getField();
      // Only fields with ID 36981 match. A null or non-ColumnValue value fails the instanceof
      // check and returns false.
      return field.getID() == 36981;
    }
    else {
      return false;
    }
  }

  /**
   * A constructor reference, so callers can build one renderer per table.
   */
  public static final Function<TMTable, ChangeInstructionsTMRenderer> changeInstructionsRenderer = ChangeInstructionsTMRenderer::new;

  @Override
  public List<String> getFieldList(Object value)
  {
    ArrayList<String> returnFields = new ArrayList<String>();
    // Reads the base class's current cell and ignores the passed value. The list is empty or holds
    // one string.
    Object objectValue = getCellValue();
    if (objectValue instanceof ColumnValue) {
      ColumnValue columnValue = (ColumnValue) objectValue;
      if (columnValue != null) {
        CalculatorValue entry = columnValue.getCalculatorValue();
        if (entry != null) {
          returnFields.add(entry.toString());
        }
      }
    }

    return returnFields;
  }

  @Override
  public List<Object> splitParametersForPopupTooltip(String parametersText)
  {
    ArrayList<Object> lines = new ArrayList<Object>();
    if (parametersText != null && parametersText.length() > 0) {
      // For example, "a, b,," gives "a" and " b". Spaces are kept, and String.split drops the
      // trailing empty pieces.
      String[] parammeters = parametersText.split(",");
      for (String param : parammeters) {
        Object line = param;
        lines.add(line);
      }
    }
    return lines;
  }
}
