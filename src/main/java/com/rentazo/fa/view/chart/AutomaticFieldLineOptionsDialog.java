/*
 * Builds a modal-capable dialog for editing a list of automatic field lines, showing them in a
 * table with add, delete and delete-all buttons above a details panel that edits whichever row is
 * selected. Selecting a row copies that line's values into the combo boxes, minutes field,
 * checkbox, pattern toggles and color button. Each later widget change writes straight back into
 * the selected line object and repaints the table. The inner table model holds the working list
 * and fires the table events that keep the view and selection in step. OK hands the whole list to
 * the helper for saving; Cancel closes the dialog without that save.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.textField.NumericTextField;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * The dialog itself is the action listener for the OK/Cancel panel built in init, so
 * actionPerformed below only handles those two commands.
 */
public class AutomaticFieldLineOptionsDialog extends NDialog
      implements ActionListener
{
//===========================================================================
// Member data
//---------------------------------------------------------------------------
   private JTable settingsTable;
   /**
    * Holds the working list of lines; every edit in the details panel mutates an element of this
    * list in place rather than a copy.
    */
   private AutomaticFieldLineTableModel tableModel;
   private JButton addNewButton;
   private JButton deleteButton;
   private JButton deleteAllButton;
   private JPanel detailsPanel;
   private JComboBox fieldNameCB;
   private JComboBox dataTypeCB;
   private NumericTextField numMinutesTF;
   private JCheckBox showValueCHK;
   private JToggleButton solidButton;
   private JToggleButton dottedButton;
   private NColorChooserButton colorButton;
   /**
    * One shared listener for both toggle buttons, so they behave as a pair where selecting one
    * clears the other.
    */
   private ActionListener patternListener;
   /**
    * Kept in a field so AddAction can detach it while it selects a new row and attach it again
    * afterwards.
    */
   private ListSelectionListener lineSelectionListener;
//===========================================================================
// Constructors / Initializers
//---------------------------------------------------------------------------
   public AutomaticFieldLineOptionsDialog(Container parent, boolean modal)
   {
      // The combo box models used by init are instance field initializers declared at the end of
      // the class; Java runs them before this constructor body, so they are ready when init builds
      // the combo boxes.
      super(parent, AutomaticFieldLineHelper.TITLE, modal);
      setResizable(false);
      init();
      pack();
      setDefaultLocation(parent);
      // Shown only after layout, pack and positioning are done, so the dialog first appears at its
      // final size and place.
      setVisible(true);
   }

   private void init()
   {
      getContentPane().setLayout(new BorderLayout());
      JPanel mainPanel = new JPanel(new BorderLayout(0,2));
      JPanel topPanel = new JPanel(new BorderLayout());

      mainPanel.setBorder(BorderFactory.createEmptyBorder(8,4,4,4));
      tableModel = new AutomaticFieldLineTableModel();
      settingsTable = new JTable(tableModel);
      // Single selection keeps the details panel tied to exactly one line; getSelectedFieldLine
      // relies on there being at most one selected row.
      settingsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // The preferred widths below add up to 120+80+50+60+40 = 350 units, matching this viewport
      // width, and with auto-resize off the columns keep those widths.
      settingsTable.setPreferredScrollableViewportSize(
         new Dimension(ScaleUtil.deriveSize(350), ScaleUtil.deriveSize(110)));
      settingsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      settingsTable.getColumnModel().getColumn(0).
         setPreferredWidth(ScaleUtil.deriveSize(120));
      settingsTable.getColumnModel().getColumn(1).
         setPreferredWidth(ScaleUtil.deriveSize(80));
      settingsTable.getColumnModel().getColumn(2).
         setPreferredWidth(ScaleUtil.deriveSize(50));
      settingsTable.getColumnModel().getColumn(3).
         setPreferredWidth(ScaleUtil.deriveSize(60));
      settingsTable.getColumnModel().getColumn(4).
         setPreferredWidth(ScaleUtil.deriveSize(40));
      settingsTable.setFillsViewportHeight(true);
      // The same renderer class is set on every column so that the Color column paints a swatch
      // and the others show text.
      for (int col = 0; col < tableModel.getColumnCount(); col++)
      {
         TableColumn tc = settingsTable.getColumnModel().getColumn(col);
         tc.setCellRenderer(new AutomaticFieldLineCellRenderer());
      }

      JScrollPane scrollPane = new JScrollPane(settingsTable);

      JPanel buttonPanel = new JPanel(new MigLayout());
      addNewButton = new JButton(new AddAction());
      buttonPanel.add(addNewButton, "growx, wrap");
      deleteButton = new JButton(new DeleteAction());
      buttonPanel.add(deleteButton, "growx, wrap");
      deleteAllButton = new JButton(new DeleteAllAction());
      buttonPanel.add(deleteAllButton, "growx, wrap");

      topPanel.setBorder(BorderFactory.createEmptyBorder(0,2,0,0));
      topPanel.add(scrollPane);
      topPanel.add(buttonPanel, "East");

      detailsPanel = new JPanel(new MigLayout("gap 5px 10px, fill"));
      detailsPanel.setBorder(new TitledBorder("Selected Line Settings"));
      detailsPanel.setOpaque(false);
      // Field Name
      fieldNameCB = new JComboBox<>(fieldNameCBModel);
      fieldNameCB.setEditable(false);
      JPanel fieldPanel = new JPanel(new BorderLayout());
      fieldPanel.add(new JLabel("Field To Display:"));
      fieldPanel.add(fieldNameCB, BorderLayout.SOUTH);
      detailsPanel.add(fieldPanel, "growx");
      // DataType
      dataTypeCB = new JComboBox<>(dataTypeCBModel);
      dataTypeCB.setEditable(false);
      JPanel dataTypePanel = new JPanel(new BorderLayout());
      dataTypePanel.add(new JLabel("DataType:"));
      dataTypePanel.add(dataTypeCB, BorderLayout.SOUTH);
      detailsPanel.add(dataTypePanel, "growx");
      // Minutes
      numMinutesTF = new NumericTextField();
      numMinutesTF.setHorizontalAlignment(SwingConstants.CENTER);
      JPanel numMinutesPanel = new JPanel(new BorderLayout());
      numMinutesPanel.add(new JLabel("# Of Minutes:"));
      numMinutesPanel.add(numMinutesTF, BorderLayout.SOUTH);
      detailsPanel.add(numMinutesPanel, "growx, wrap");
      // show value
      JPanel valuePanel = new JPanel();
      showValueCHK = new JCheckBox("Show Value");
      showValueCHK.setMargin(new Insets(2, -2, 0, 0));
      valuePanel.add(showValueCHK);
      detailsPanel.add(showValueCHK, "growx");
      // Patterns
      solidButton = new JToggleButton("Solid");
      dottedButton = new JToggleButton("Dotted");
      JPanel stylePanel = new JPanel(new GridLayout());
      stylePanel.add(solidButton);
      stylePanel.add(dottedButton);
      // Dotted is the starting pattern; updateLinePattern maps "solid not selected" to DOTTED, so
      // this matches what a fresh line receives.
      dottedButton.setSelected(true);
      detailsPanel.add(stylePanel, "growx");
      // Color
      JPanel colorPanel = new JPanel(new GridLayout());
      colorPanel.add(new JLabel("   Color:"));
      colorButton = new NColorChooserButton(Color.WHITE);
      colorPanel.add(colorButton);
      detailsPanel.add(colorPanel, "grow");

      // The details panel starts switched off, since there is no selected line for its controls to
      // edit yet.
      ViewUtil.setEnabledComponent(detailsPanel, false, false);

      // Listeners are attached only after every widget exists and its default state is set, so
      // none of the setup calls above trigger updates.
      addListeners();

      mainPanel.add(topPanel, BorderLayout.NORTH);
      mainPanel.add(detailsPanel, BorderLayout.SOUTH);
      getContentPane().add(mainPanel, BorderLayout.NORTH);

      // Passing this as listener routes the OK and Cancel commands to actionPerformed below.
      getContentPane().add(createOkCancelButtonPanel(this, this, false),
                           BorderLayout.SOUTH);

      View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

   }

   private void addListeners()
   {
      lineSelectionListener = new ListSelectionListener()
      {
         @Override
         public void valueChanged(ListSelectionEvent e)
         {
            // Skipping adjusting events means the details are reloaded once per finished selection
            // change, not on every mouse drag step.
            if (!e.getValueIsAdjusting())
            {
               populateSelectedLineSettings();
               // After a row is removed or the table data changes, the selection can be empty, so
               // the panel is disabled in that case.
               boolean hasLine = getSelectedFieldLine() != null;
               ViewUtil.setEnabledComponent(detailsPanel, hasLine, false);
               // The minutes field is re-enabled only for the intraday data type, overriding the
               // blanket enable just before it.
               numMinutesTF.setEnabled(hasLine && dataTypeCB.getSelectedItem().equals(
                     AutomaticFieldLineHelper.INTRADAY_STRING));
            }
         }
      };
      settingsTable.getSelectionModel().addListSelectionListener(
            lineSelectionListener);
      fieldNameCB.addItemListener(new ItemListener()
         {
            public void itemStateChanged(ItemEvent e)
            {
               // A combo change fires a DESELECTED and a SELECTED event; acting only on SELECTED
               // writes the new value once.
               if (ItemEvent.SELECTED == e.getStateChange())
               {
                  updateFieldName();
                  tableModel.fieldChanged();
               }
            }
         });
      dataTypeCB.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            if (ItemEvent.SELECTED == e.getStateChange())
            {
               Object selectedItem = e.getItem();
               // For non-intraday types the minutes text is cleared, which through the document
               // listener also resets the line's minutes to 0.
               if (selectedItem.equals(AutomaticFieldLineHelper.INTRADAY_STRING))
               {
                  numMinutesTF.setEnabled(true);
               }
               else
               {
                  numMinutesTF.setEnabled(false);
                  // Clearing triggers removeUpdate, so updateNumMinutes runs and stores 0 for the
                  // selected line.
                  numMinutesTF.clear();
               }
               updateDataType();
               tableModel.fieldChanged();
            }
         }
      });

      // Minutes are written on every insert or removal, so the line always reflects the current
      // text; no table refresh is fired here because the table has no minutes column.
      numMinutesTF.getDocument().addDocumentListener(new DocumentListener()
      {
         @Override
         public void removeUpdate(DocumentEvent e)
         {
            updateNumMinutes();
         }

         @Override
         public void insertUpdate(DocumentEvent e)
         {
            updateNumMinutes();
         }

         // Plain-text documents do not send attribute changes that affect the number, so nothing
         // is needed here.
         @Override
         public void changedUpdate(DocumentEvent e)
         {
         }
      });
      showValueCHK.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            updateShowValue();
            tableModel.fieldChanged();
         }
      });
      // Toggle buttons flip their own state on click; this listener clears the other button.
      // Clicking an already selected Solid turns it off with Dotted still off, and
      // updateLinePattern then stores DOTTED.
      patternListener = new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            JToggleButton btn = (JToggleButton) e.getSource();
            // Compared by identity of the event source, since only these two buttons are
            // registered.
            if (btn.equals(dottedButton))
            {
               solidButton.setSelected(false);
            }
            else if (btn.equals(solidButton))
            {
               dottedButton.setSelected(false);
            }
            // Each change is written to the line first and then the table refreshed, so the table
            // reads the new value.
            updateLinePattern();
            tableModel.fieldChanged();
         }
      };
      solidButton.addActionListener(patternListener);
      dottedButton.addActionListener(patternListener);
      colorButton.addPropertyChangeListener(new PropertyChangeListener()
         {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
               if ("color".endsWith(evt.getPropertyName()))
               {
                  updateLineColor();
                  tableModel.fieldChanged();
               }
            }
         });
   }

//=========================================================================================
// Methods - Private
//-----------------------------------------------------------------------------------------

   private AutomaticFieldLine getSelectedFieldLine()
   {
      // getSelectedRow returns -1 when nothing is selected, which maps to a null result that every
      // update method checks.
      int selRow = settingsTable.getSelectedRow();
      if (selRow > -1)
      {
         // The table is never sorted or filtered here, so the view row index is used directly as
         // the model index.
         return ((AutomaticFieldLineTableModel) settingsTable.getModel()).getRow(selRow);
      }
      return null;
   }

   private void populateSelectedLineSettings()
   {
      AutomaticFieldLine selectedFieldLine = getSelectedFieldLine();
      if (selectedFieldLine != null)
      {
         // Setting combo items fires their item listeners, which write the same values back into
         // this line, so reloading leaves the line unchanged.
         fieldNameCB.setSelectedItem(selectedFieldLine.getSymbolField());
         dataTypeCB.setSelectedItem(selectedFieldLine.getDataType());
         int numMin = selectedFieldLine.getNumMinutes();
         // A stored 0 shows as an empty field, and updateNumMinutes turns an empty or unparsable
         // field back into 0, so the pair round-trips.
         numMinutesTF.setText(numMin > 0 ? Integer.toString(numMin) : "");
         showValueCHK.setSelected(selectedFieldLine.getShowValue());
         colorButton.setColor(selectedFieldLine.getLineColor());
         // Both buttons are set explicitly because setSelected does not fire the action listener,
         // so the pairing in patternListener does not apply here.
         if (selectedFieldLine.getLinePattern() == AutomaticFieldLine.LineStyle.SOLID)
         {
            solidButton.setSelected(true);
            dottedButton.setSelected(false);
         }
         else
         {
            dottedButton.setSelected(true);
            solidButton.setSelected(false);
         }
      }
   }

   /**
    * Copies every current widget value into the selected line; AddAction uses it so a new line
    * takes over whatever the details panel shows.
    */
   private void updateSelectedFieldLine()
   {
      updateFieldName();
      updateDataType();
      updateNumMinutes();
      updateShowValue();
      updateLinePattern();
      updateLineColor();
   }

   private void updateFieldName()
   {
      AutomaticFieldLine selectedFieldLine = getSelectedFieldLine();
      if (selectedFieldLine != null)
      {
         // The field combo model holds FieldID objects, so the cast matches its contents.
         selectedFieldLine.setSymbolField((FieldID) fieldNameCB.getSelectedItem());
      }
   }
   private void updateDataType()
   {
      AutomaticFieldLine selectedFieldLine = getSelectedFieldLine();
      if (selectedFieldLine != null)
      {
         // The data type is stored as the display string chosen from dataTypeCBList.
         selectedFieldLine.setDataType(dataTypeCB.getSelectedItem().toString());
      }
   }
   private void updateNumMinutes()
   {
      AutomaticFieldLine selectedFieldLine = getSelectedFieldLine();
      if (selectedFieldLine != null)
      {
         // Starts at 0 so that text getIntValue rejects with a ParseException leaves the line with
         // 0 minutes.
         int numMin = 0;
         try
         {
            numMin = numMinutesTF.getIntValue();
         }
         catch (ParseException e) {}
         // Negative input is clamped, so typing "-5" stores 0 while "15" stores 15.
         selectedFieldLine
               .setNumMinutes(numMin > 0 ? numMin : 0);
      }
   }
   private void updateShowValue()
   {
      AutomaticFieldLine selectedFieldLine = getSelectedFieldLine();
      if (selectedFieldLine != null)
      {
         selectedFieldLine.setShowValue(showValueCHK.isSelected());
      }
   }
   private void updateLinePattern()
   {
      AutomaticFieldLine selectedFieldLine = getSelectedFieldLine();
      if (selectedFieldLine != null)
      {
         selectedFieldLine.setLinePattern((solidButton.isSelected() ?
               AutomaticFieldLine.LineStyle.SOLID :
               AutomaticFieldLine.LineStyle.DOTTED));
      }
   }
   private void updateLineColor()
   {
      AutomaticFieldLine selectedFieldLine = getSelectedFieldLine();
      if (selectedFieldLine != null)
      {
         selectedFieldLine.setLineColor(colorButton.getColor());
      }
   }

//===========================================================================
// Implements: Methods - java.awt.event.ActionListener
//---------------------------------------------------------------------------
   public void actionPerformed(ActionEvent e)
   {
      String command = e.getActionCommand();
      boolean dispose = false;
      // Commands other than OK and Cancel leave dispose false and are ignored.
      if (OK_STRING.equals(command))
      {
         // The whole working list is passed for saving, including lines that were added or edited
         // in this session.
         AutomaticFieldLineHelper.saveFieldLinesToSettings(
               tableModel.getAllRows());
         dispose = true;
      }
      else if (CANCEL_STRING.equals(command))
      {
         dispose = true;
      }
      if (dispose)
      {
         dispose();
      }
   }

//=========================================================================================
// Innerclass
//-----------------------------------------------------------------------------------------
   class AddAction extends AbstractAction
   {
   //=======================================================================================
   // Class constants
   //---------------------------------------------------------------------------------------
      private static final String TITLE = "Add New";
   //=======================================================================================
   // Instance - Constructor
   //---------------------------------------------------------------------------------------
      public AddAction()
      {
         super(TITLE);
      }
      public void actionPerformed(ActionEvent e)
      {
         // The details controls are enabled before the new row exists because no selection event
         // will do it while the listener is detached.
         ViewUtil.setEnabledComponent(detailsPanel, true, false);
         // Same intraday rule as the selection listener: minutes are editable only for that data
         // type.
         numMinutesTF.setEnabled(dataTypeCB.getSelectedItem().equals(
               AutomaticFieldLineHelper.INTRADAY_STRING));
         // The new line goes at the end of the list, so its row is the last index.
         tableModel.fieldAdded(new AutomaticFieldLine());
         int row = tableModel.getRowCount()-1;
         // Without removing the listener, selecting the row would load the blank new line into the
         // widgets; detaching it keeps the current widget values instead.
         settingsTable.getSelectionModel()
               .removeListSelectionListener(lineSelectionListener);
         // fieldAdded fired a full data change, which clears the table selection, so the new row
         // is selected explicitly.
         settingsTable.setRowSelectionInterval(row, row);
         // With the new row selected, the widget values are copied into it, so a new line inherits
         // the settings last shown.
         updateSelectedFieldLine();
         settingsTable.getSelectionModel()
               .addListSelectionListener(lineSelectionListener);
      }
   }
   class DeleteAction extends AbstractAction
   {
      //=======================================================================================
      // Class constants
      //---------------------------------------------------------------------------------------
      private static final String TITLE = "Delete Item";
      //=======================================================================================
      // Instance - Constructor
      //---------------------------------------------------------------------------------------
      public DeleteAction()
      {
         super(TITLE);
      }
      public void actionPerformed(ActionEvent e)
      {
         AutomaticFieldLine fieldLine = getSelectedFieldLine();
         if (fieldLine != null)
         {
            // A null result means no row is selected and the button does nothing.
            tableModel.fieldRemoved(fieldLine);
         }
      }
   }
   class DeleteAllAction extends AbstractAction
   {
   //=======================================================================================
   // Class constants
   //---------------------------------------------------------------------------------------
      private static final String TITLE = "Delete All";
   //=======================================================================================
   // Instance - Constructor
   //---------------------------------------------------------------------------------------
      public DeleteAllAction()
      {
         super(TITLE);
      }
      public void actionPerformed(ActionEvent e)
      {
         // The confirmation only appears when there is at least one row, and the list is cleared
         // only on a Yes answer.
         if (tableModel.getRowCount() > 0 &&
               JOptionPane.showConfirmDialog(AutomaticFieldLineOptionsDialog.this,
                  "Are you sure you want to delete all Automatic Field Lines?",
                     "Verify Delete All", JOptionPane.YES_NO_OPTION) ==
               JOptionPane.YES_OPTION)
         {
            tableModel.allFieldsRemoved();
         }
      }
   }
   /**
    * Also implements the line listener so the dialog's actions and widgets notify it through
    * fieldAdded, fieldRemoved, fieldChanged and allFieldsRemoved.
    */
   public class AutomaticFieldLineTableModel extends AbstractTableModel
         implements AutomaticFieldLineListener
   {
      /**
       * The order of these names must match the index constants below, which getValueAt switches
       * on.
       */
      private String [] columnNames = { "Field Name", "DataType", "Value",
                                        "Pattern", "Color" };
      public static final int FIELD_NAME = 0;
      public static final int DATA_TYPE  = 1;
      public static final int VALUE      = 2;
      public static final int PATTERN    = 3;
      public static final int COLOR      = 4;
      /**
       * Loaded once when the model is built, from the helper's current lines; all later edits act
       * on this list.
       */
      private List<AutomaticFieldLine> fieldLineList =
         AutomaticFieldLineHelper.getAllFieldLines();

      public int getRowCount()
      {
         return fieldLineList.size();
      }
      public String getColumnName(int columnIndex)
      {
         return columnNames[columnIndex];
      }
      public int getColumnCount()
      {
         return columnNames.length;
      }
      
      public Object getValueAt(int rowIndex, int columnIndex)
      {
         Object value = null;
         // Out-of-range rows return null, which the renderer leaves unpainted.
         if (rowIndex >= 0 && rowIndex < fieldLineList.size())
         {
            AutomaticFieldLine lineOptions = fieldLineList.get(rowIndex);
            switch (columnIndex)
            {
               case FIELD_NAME:
                  value = lineOptions.getSymbolField();
                  break;
               case DATA_TYPE:
                  value = lineOptions.getDataType();
                  break;
               case VALUE:
                  // The boolean is shown as text rather than a checkbox, since the custom renderer
                  // only draws text or colors.
                  value = lineOptions.getShowValue() ? "Yes" : "No";
                  break;
               case PATTERN:
                  value = lineOptions.getLinePattern();
                  break;
               case COLOR:
                  value = lineOptions.getLineColor();
                  break;
               default:
                  break;
            }
         }
         return value;
      }
      public AutomaticFieldLine getRow(int row)
      {
         // Returns null for -1 or any stale index, giving callers the same "no selection" signal.
         if (row >= 0 && row < fieldLineList.size())
         {
            return fieldLineList.get(row);
         }
         return null;
      }
      public List<AutomaticFieldLine> getAllRows()
      {
         // Returns the live list, so the saved data is exactly what the table shows.
         return fieldLineList;
      }
      /**
       * A full data-changed event is fired rather than a row insert, so JTable also clears its
       * selection here.
       */
      public void fieldAdded(AutomaticFieldLine fieldLine)
      {
         fieldLineList.add(fieldLine);
         fireTableDataChanged();
      }

      public void fieldRemoved(AutomaticFieldLine fieldLine)
      {
         // Removal uses the list's equals matching, so the first element equal to fieldLine is
         // removed.
         fieldLineList.remove(fieldLine);
         // The settings entry is deleted at once on Delete, independently of whether the dialog is
         // later closed with OK.
         AutomaticFieldLineHelper.deleteFieldLineFromSettings(fieldLine);
         fireTableDataChanged();
      }
      public void fieldChanged()
      {
         // The selected row is read before firing, because a full data change clears the table's
         // selection.
         int selRow = settingsTable.getSelectedRow();
         fireTableDataChanged();
         // Restores the previous selection so the details panel stays on the line being edited
         // while the table repaints.
         settingsTable.getSelectionModel().addSelectionInterval(selRow, selRow);
      }
      public void allFieldsRemoved()
      {
         // Only the in-memory list is cleared here; the settings are rewritten from this list when
         // OK is pressed.
         fieldLineList.clear();
         fireTableDataChanged();
      }
   }
   public class AutomaticFieldLineCellRenderer extends DefaultTableCellRenderer
   {
   //=======================================================================================
   // Instance - Constructor
   //---------------------------------------------------------------------------------------
      public AutomaticFieldLineCellRenderer()
      {
         setFont(LAFSettings.getDialogFont());
      }

   //=======================================================================================
   // Implements: methods - javax.swing.table.TableCellRenderer
   //---------------------------------------------------------------------------------------
      public Component getTableCellRendererComponent(JTable table, Object value,
         boolean isSelected, boolean hasFocus,
         int row, int column)
      {
         // Null values come from out-of-range rows or unknown columns and leave the component as
         // is.
         if (value != null)
         {
            // A Color value is shown as a swatch by painting the cell background with it, ignoring
            // the selection highlight.
            if (value instanceof Color)
            {
               setBackground((Color)value);
            }
            else
            {
               setText(value.toString());
               // Text cells use the table's own selection and normal backgrounds, since
               // setBackground for color cells would otherwise carry over to them.
               setBackground(isSelected ? table.getSelectionBackground() :
                  table.getBackground());
            }
         }
         return this;
      }
   }


//=========================================================================================
// Combo Box Data Members
//-----------------------------------------------------------------------------------------
   private Object [] dataTypeCBList = { AutomaticFieldLineHelper.ALL_STRING,
         AutomaticFieldLineHelper.ALL_MINUTES_STRING,
         AutomaticFieldLineHelper.INTRADAY_STRING,
         AutomaticFieldLineHelper.TICK_STRING,
         AutomaticFieldLineHelper.DAILY_STRING,
         AutomaticFieldLineHelper.WEEKLY_STRING,
         AutomaticFieldLineHelper.MONTHLY_STRING };
   /**
    * This order is the order shown in the DataType combo, and its first entry is the default
    * selection.
    */
   private DefaultComboBoxModel dataTypeCBModel = new DefaultComboBoxModel<>(
         dataTypeCBList);
   /**
    * Supplies the FieldID choices for the field combo box; the model built from it is what
    * getSelectedItem casts back to FieldID.
    */
   private Vector<FieldID> fieldNameCBList = 
      FieldIDList.findAllNumberFields(false, true); 

   private DefaultComboBoxModel fieldNameCBModel = 
      new DefaultComboBoxModel<>(fieldNameCBList);

 
}
