/*
 * Shows a study's parameters in a Swing table with one row per parameter, a fixed name column, and
 * value and input columns that appear only when the study reports it has them. The constructor
 * builds the model and columns, then addStudyParameters fills the rows. For each row it registers
 * the NumberField or input component with the column's editor, which also renders that column. The
 * column index fields, -1 when a column is absent, are shared by row building, the model's column
 * class and editability checks, and the getRowValue and getRowInput readers.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.StudiesLangBundle;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class StudySetupTable extends JComponent {
  protected static final ResourceHandler theStringBundle = Resource.getResource(StudiesLangBundle.class);
  protected static final String NAME_STRING = theStringBundle.getString("SST_Name_string");
  protected static final String VALUE_STRING = theStringBundle.getString("SST_Value_string");
  protected static final String INPUT_STRING = theStringBundle.getString("SST_Input_string");
  protected static final String COLOR_STRING = theStringBundle.getString("SST_Color_string");

  protected JTable table;
  protected StudyInfoData studyInfoData;
  protected int ROW_HEIGHT = 20;
  protected static final int MIN_COLUMN_WIDTH = 50;
  protected DefaultTableModel tableDataModel;
  protected DefaultTableColumnModel tcm;
  protected StudyInputTableCellEditor inputEditor;
  protected StudyValueCellEditor valueEditor;
  /**
   * One instance serves as both editor and renderer of the color column, and it gets one
   * NColorChooserButton per row from addStudyParameters.
   */
  protected ColorTableCellRenderer colorEditor = new ColorTableCellRenderer();

  protected boolean bHasValue;
  protected boolean bHasInput;

  /**
   * Title always sits at column 0, and the other indices stay -1 until their column is added.
   */
  protected int titleColumnIndex = 0;
  protected int valueColumnIndex = -1;
  protected int inputColumnIndex = -1;
  protected int colorColumnIndex = -1;

  public StudySetupTable(StudyInfoData studyInfoData) {
    this.studyInfoData = studyInfoData;

    this.setLayout(new BorderLayout());
    tableDataModel = new SSCustomModel();
    table = new JTable(tableDataModel);
    table.getTableHeader().setResizingAllowed(false);
    table.getTableHeader().setReorderingAllowed(false);

    int columnDataIndex = 0;
    tableDataModel.addColumn(NAME_STRING);
    table.getColumnModel().getColumn(columnDataIndex++);

    bHasValue = studyInfoData.hasValue();
    bHasInput = studyInfoData.hasInput();

    if (bHasValue) {
      valueColumnIndex = columnDataIndex++;
      tableDataModel.addColumn(VALUE_STRING);
      TableColumn valueColumn = table.getColumnModel().getColumn(valueColumnIndex);
      // No rows exist yet, because addStudyParameters runs last, so widestCellInColumn gives 0 and
      // the header width decides, never below MIN_COLUMN_WIDTH (50). Equal min and max widths pin
      // the column.
      int valueWidth = this.getPreferredWidthForColumn(valueColumn);
      valueColumn.setMinWidth(valueWidth);
      valueColumn.setMaxWidth(valueWidth);

      valueEditor = new StudyValueCellEditor();
      valueColumn.setCellEditor(valueEditor);
      valueColumn.setCellRenderer(valueEditor);
      // This class-based registration matches getColumnClass, which reports NumberField's class
      // for the value column.
      table.setDefaultEditor(new NumberField().getClass(), valueEditor);
      table.setDefaultRenderer(new NumberField().getClass(), valueEditor);
    }

    if (bHasInput) {
      inputColumnIndex = columnDataIndex++;
      tableDataModel.addColumn(INPUT_STRING);
      TableColumn inputColumn = table.getColumnModel().getColumn(inputColumnIndex);
      int inputWidth = this.getPreferredWidthForColumn(inputColumn);
      // Only a minimum is set here, so unlike the value column this column can still widen.
      inputColumn.setMinWidth(inputWidth);

      inputEditor = new StudyInputTableCellEditor();
      inputColumn.setCellEditor(inputEditor);
      inputColumn.setCellRenderer(inputEditor);
    }

    table.sizeColumnsToFit(0);
    table.setRowHeight(ROW_HEIGHT);
    table.setRowSelectionAllowed(false);
    JScrollPane scrollpane = new JScrollPane(table);

    table.setBorder(new EmptyBorder(0, 0, 0, 0));
    scrollpane.setBorder(new EmptyBorder(0, 0, 0, 0));

    add(scrollpane, BorderLayout.CENTER);
    // Rows are added after all columns so each row array is sized to the final column count.
    addStudyParameters();
  }

  /**
   * colorColumnIndex must already equal the position the new column takes, because it is looked up
   * right after addColumn. The width is fixed to the chooser button's default.
   */
  protected void addColorColumn() {
    tableDataModel.addColumn(COLOR_STRING);
    TableColumn colorColumn = table.getColumnModel().getColumn(colorColumnIndex);
    int colorWidth = NColorChooserButton.getDefaultPreferredWidth();
    colorColumn.setMinWidth(colorWidth);
    colorColumn.setMaxWidth(colorWidth);
    colorColumn.setCellEditor(colorEditor);
    colorColumn.setCellRenderer(colorEditor);
  }

  public void addStudyParameters() {
    for (StudyParameterData parameter : studyInfoData) {
      // A plain label stands in when the parameter offers no options, and getRowInput then returns
      // null for that row.
      Component inputCellComponent = new JLabel();
      Object[] rowData = new Object[table.getColumnCount()];

      StudyParameterData studyParameterData = parameter;
      String title = studyParameterData.getTitle();
      String input = studyParameterData.getInput();
      Object value = studyParameterData.getValue();
      Color color = studyParameterData.getColor();
      // Wrapping the value in a NumberField built from its text lets getRowValue read it back with
      // getText. A null value stays null.
      if (value != null) {
        value = new NumberField(value.toString());
      }

      String[] inputOptions = studyParameterData.getInputOptions();
      if (inputOptions != null && inputOptions.length > 0) {
        inputCellComponent = new JComboBox<String>(inputOptions);
        ((JComboBox) inputCellComponent).setSelectedItem(input);
      }

      // The editor gets one component per row, in row order.
      if (inputEditor != null) {
        inputEditor.addComboBox(inputCellComponent);
      }

      // This call runs for every row, null values included.
      if (valueEditor != null) {
        valueEditor.addNumberField((NumberField) value);
      }

      rowData[titleColumnIndex] = title;
      if (bHasValue) {
        rowData[valueColumnIndex] = value;
      }
      if (bHasInput) {
        rowData[inputColumnIndex] = inputCellComponent;
      }

      // A color cell is filled only when a color column sits after the title column.
      if (colorColumnIndex > 0) {
        colorEditor.addButton(new NColorChooserButton(color));
        rowData[colorColumnIndex] = color;
      }

      tableDataModel.addRow(rowData);
    }
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
  }

  /**
   * Uses the wider of the header (at least 50) and the widest rendered cell.
   */
  public int getPreferredWidthForColumn(TableColumn col) {
    int headerWidth = columnHeaderWidth(col);
    int columnWidth = widestCellInColumn(col);
    return Math.max(headerWidth, columnWidth);
  }

  /**
   * Returns the NumberField's text, or a String stored directly in the cell. It returns null when
   * there is no value column or the cell holds neither type.
   */
  public String getRowValue(int rowIndex) {
    String returnValue = null;
    if (valueColumnIndex >= 0) {
      Object o = tableDataModel.getValueAt(rowIndex, valueColumnIndex);
      if (o instanceof NumberField) {
        NumberField nf = (NumberField) o;
        returnValue = nf.getText();
      } else if (o instanceof String) {
        returnValue = (String) o;
      }
    }
    return returnValue;
  }

  /**
   * Returns the combo box's selected item, or a String stored directly in the cell. It returns
   * null when there is no input column or the cell holds a label.
   */
  public String getRowInput(int rowIndex) {
    String returnValue = null;

    if (inputColumnIndex >= 0) {
      Object rowInput = tableDataModel.getValueAt(rowIndex, inputColumnIndex);
      if (rowInput instanceof JComboBox) {
        JComboBox cb = (JComboBox) rowInput;
        returnValue = (String) cb.getSelectedItem();
      } else if (rowInput instanceof String) {
        returnValue = (String) rowInput;
      }
    }
    return returnValue;
  }

  private int columnHeaderWidth(TableColumn col) {
    // If the column has no header renderer of its own, the table header's default renderer measures
    // the header text. A width below MIN_COLUMN_WIDTH is then raised to it.
    int width = 0;
    TableCellRenderer renderer = col.getHeaderRenderer() != null ? col.getHeaderRenderer()
        : table.getTableHeader().getDefaultRenderer();
    if (renderer != null) {
      Component comp = renderer.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, 0, 0);
      width = comp.getPreferredSize().width;
    }
    if (width < MIN_COLUMN_WIDTH) {
      width = MIN_COLUMN_WIDTH;
    }
    return width;
  }

  private int widestCellInColumn(TableColumn col) {
    // The model index is passed where getCellRenderer takes a view index, which works because
    // column reordering is disabled.
    int c = col.getModelIndex();

    int width = 0;
    int maxw = 0;
    int r = 0;

    // With no rows the loop is skipped and 0 is returned.
    for (r = 0; r < table.getRowCount(); r++) {
      TableCellRenderer renderer = table.getCellRenderer(r, c);
      Component comp = renderer.getTableCellRendererComponent(table, table.getValueAt(r, c), false, false, r, c);
      width = comp.getPreferredSize().width;
      maxw = width > maxw ? width : maxw;
    }

    return maxw;
  }

  class SSCustomModel extends DefaultTableModel {
    public SSCustomModel() {
      super();
    }

    public SSCustomModel(Object[][] data, Object[] columnNames) {
      super(data, columnNames);
    }

    /**
     * Takes the class of the first row's cell, falling back to String's class when that cell is
     * null or the lookup throws. The value column always reports NumberField's class, so the
     * default editor registered for that class applies.
     */
    public Class<?> getColumnClass(int col) {
      Class returnClass = "".getClass();
      Vector v = dataVector.elementAt(0);
      try {
        if (v.elementAt(col) != null) {
          returnClass = v.elementAt(col).getClass();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (col == valueColumnIndex) {
        returnClass = new NumberField().getClass();
      }

      return returnClass;
    }

    /**
     * Decides per parameter via parameterAt(row). The title is never editable. The input and value
     * cells are editable only when the parameter's input or value is non-null. Any other column is
     * editable.
     */
    public boolean isCellEditable(int row, int col) {

      StudyParameterData spd = studyInfoData.parameterAt(row);

      boolean cellIsEditable = true;
      // Note that the data/cell address is constant,
      // no matter where the cell appears onscreen.
      if (col == 0) {
        cellIsEditable = false;
      }

      if (col == inputColumnIndex) {
        Object input = spd.getInput();
        if (input == null) {
          cellIsEditable = false;
        }
      }
      if (col == valueColumnIndex) {
        Object value = spd.getValue();
        if (value == null) {
          cellIsEditable = false;
        }
      }

      return cellIsEditable;
    }

    public void setValueAt(Object aValue, int row, int column) {
      super.setValueAt(aValue, row, column);
    }
  }
}
