/*
 * Builds a Swing settings panel where the user picks fields for a scrolling ticker and arranges
 * them in a four-column grid of at least three rows, with a live preview below. On construction it
 * loads the filter and custom field lists, reads the ticker settings from the parent frame, and
 * copies the well-formed rows of the saved grid into a working vector, or uses a default grid if
 * none is saved. That vector backs a DefaultTableModel shown by a drag-and-drop table. The add,
 * remove and arrow buttons all go through actionPerformed, which edits the model in place and
 * calls the table's notifyListeners; the preview track and this panel are both registered as
 * listeners on that table. fieldDataChanged keeps clonedFieldArray pointing at the model's data
 * vector, and saveFieldSettings hands that vector back to the parent's settings data.
 */
package com.rentazo.fa.view.scrollticker.settings;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.AllFieldsView;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.qw.SelectFieldsView;
import com.rentazo.fa.view.scrollticker.data.TickerSettingsData;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Listens to its own buttons, to grid changes from the table and to resizes of the preview track.
 */
public class TickerFormatPanel extends JPanel implements FieldDNDListener, ActionListener, ComponentListener
{
  private static final long serialVersionUID = 6406145171786386820L;

  /**
   * Read once, through getDefaultFieldListID, while the constructor builds the SelectFieldsView.
   */
  protected int defaultFieldListID = 0;

  /**
   * Loaded once when the class initialises; the four label strings below are fetched from it at
   * that time.
   */
  private static final ResourceHandler idealinkBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
                                                                                          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  private static final String fieldNoteString = idealinkBundle.getString("STS_FIELDS_NOTE");

  private static final String selectedFieldsString = idealinkBundle.getString("STS_SELECTED_FIELDS");

  private static final String fieldListString = idealinkBundle.getString("STS_FIELD_LIST");

  private static final String previewString = idealinkBundle.getString("STS_PREVIEW");


  /**
   * The action command strings below tie each button to one branch of actionPerformed.
   */
  private static final String UP_STRING = "UP";

  private static final String DOWN_STRING = "DOWN";

  private static final String LEFT_STRING = "LEFT";

  private static final String RIGHT_STRING = "RIGHT";

  private static final String ADD_STRING = "ADD";

  private static final String REMOVE_STRING = "REMOVE";

  private final TickerFieldsParentFrame parent;

  private FieldDNDTable formatTable;

  private JPanel mainPanel;

  /**
   * Holds the four headers "1" to "4"; its size fixes the table's column count.
   */
  private final Vector<String> colNames = new Vector<String>();

  ////////////////
  //
  // Members for data container
  //
  private List<List<Object>> currFieldArray; // current field container

  /**
   * Working grid. After construction it is the same Vector the table model holds, so edits in the
   * table show up here without copying.
   */
  private Vector<List<Object>> clonedFieldArray; // Clone the current field array

  /**
   * The font and the color scheme come from the loaded settings and are passed only to the
   * PreviewTrack.
   */
  private Font currFont;

  private ColorScheme currColorScheme;

  /**
   * allfieldsview contains all the fields and search by name functionality
   */
  private AllFieldsView tickerFieldsView;

  private PreviewTrack previewTrack;

  // various buttons to control moving sleected fields in the formatTable
  private final NColoredButton moveUp = new NColoredButton(ViewDefaults.getMoveUpImageIcon());

  private final NColoredButton moveDown = new NColoredButton(ViewDefaults.getMoveDownImageIcon());

  private final NColoredButton moveLeft = new NColoredButton(ViewDefaults.getMoveLeftImageIcon());

  private final NColoredButton moveRight = new NColoredButton(ViewDefaults.getMoveRightImageIcon());

  /**
   * Besides their own clicks, removeField is clicked by a double-click in the table, and addField
   * by a double-click in the field list.
   */
  private final JButton removeField = new JButton(ViewDefaults.getMoveAllLeftImageIcon());

  private final JButton addField = new JButton(ViewDefaults.getMoveAllRightImageIcon());

  private DefaultTableModel fieldTableModel;

  /**
   * Both vectors must exist before initComponents, which appends rows to clonedFieldArray. The
   * field lists are set up first because initComponents looks fields up by name.
   */
  public TickerFormatPanel(TickerFieldsParentFrame parent)
  {
    this.parent = parent;
    currFieldArray = new Vector<List<Object>>();
    clonedFieldArray = new Vector<List<Object>>();
    initFields();
    initComponents();
  }

  public void initFields()
  {
    DataSource dataSource = UserData.getMasterUser();
    FieldIDList.initFilterFields(dataSource);
    FieldIDList.initCustomFields(dataSource);
  }


  /**
   * init the GUI components for TickerTapeFieldsView
   * 
   */
  private void initComponents()
  {

    // A single CellConstraints is reused for every FormLayout placement below.
    setLayout(new BorderLayout());
    CellConstraints cell = new CellConstraints();
    List<ILFieldID> currentFields = new Vector<ILFieldID>();
    // Starts with an empty current-field list; the AllFieldsView wraps this view to give the
    // searchable field list on the left.
    SelectFieldsView fieldView = new SelectFieldsView(currentFields, 
                                                      true,
                                                      getDefaultFieldListID(), 
                                                      "TickerTapeFrame",
                                                      false);
    tickerFieldsView = new AllFieldsView(fieldView, 
                                         true, 
                                         0, 
                                         "TickerTapeFrame",
                                         false, 
                                         false, 
                                         null);

    tickerFieldsView.setOrderEntryFieldsEnabled(false);


    // Lets a double-click in the field list add the field through the ADD branch of
    // actionPerformed.
    tickerFieldsView.setDoubleClickButton(addField);

    JLabel noteLabel = new JLabel(fieldNoteString);

    //////////////////////////
    //
    // set the default field array if there are no existing values
    //
    FieldID symbolField = FieldIDList.get("symbol");
    FieldID lastField = FieldIDList.get("last");
    FieldID netField = FieldIDList.get("net");
    FieldID companyField = FieldIDList.get("companyname");
    // Default grid of three rows by four columns: symbol, last and net in row 0, company name in
    // row 1, and row 2 empty. A null cell means an empty slot that ADD can fill.
    defaultFieldArray = new Object[][]{{symbolField, lastField, netField, null}, {companyField, null, null, null}, {null, null, null, null},};

    colNames.add("1");
    colNames.add("2");
    colNames.add("3");
    colNames.add("4");

    // Load the ticker settings data from the parent frame.
    TickerSettingsData settingsData = loadFieldSettings();

    currFieldArray = settingsData.getFieldArray();
    currFont = settingsData.getFontSettings();
    currColorScheme = settingsData.getColorScheme();

    // With no saved grid, the default is used, and clonedFieldArray is switched to the model's own
    // data vector so the two stay shared.
    if (currFieldArray == null)
    {
      fieldTableModel = new DefaultTableModel(defaultFieldArray, colNames.toArray());
      clonedFieldArray = (Vector) fieldTableModel.getDataVector();
    }
    else
    {
      int numRows = currFieldArray.size();
      //
      // Skip rows that are not properly formed.
      for (int rows = 0; rows < numRows; rows++)
      {
        // Keeps only rows that are Vector instances and have at least one element, copying their
        // cells into fresh vectors so the saved array is untouched until save. For example, saved
        // rows [Vector(a,b), ArrayList(c), empty Vector] keep one row, which the loop below pads
        // with two empty rows.
        if (currFieldArray.get(rows) instanceof Vector)
        {
          List<Object> clonedColVector = new Vector<Object>();

          for (Object column : currFieldArray.get(rows))
          {
            clonedColVector.add(column);
          }

          if (clonedColVector.size() > 0)
          {
            clonedFieldArray.add(clonedColVector);
          }
        }

      }

      // Pads up to three rows counted from the kept row count. For example, one kept row gets
      // two empty rows. DefaultTableModel fills each short row with nulls up to the four columns.
      for (int x = clonedFieldArray.size(); x < 3; x++)
      {
        clonedFieldArray.add(new Vector<Object>());
      }

      // DefaultTableModel adopts clonedFieldArray as its data vector and pads each row to the four
      // column names.
      fieldTableModel = new DefaultTableModel((Vector) clonedFieldArray, colNames);

    }


    formatTable = new FieldDNDTable(fieldTableModel);
    formatTable.setPreferredSize(new Dimension(240, 48));
    formatTable.setDragEnabled(true);
    // Row selection is turned off, so actionPerformed reads the selected cell from the row
    // selection model and the column selection model separately.
    formatTable.setRowSelectionAllowed(false);
    formatTable.setBorder(new LineBorder(Color.BLACK));
    formatTable.setCellSelectionEnabled(false);
    formatTable.addMouseListener(new MouseAdapter()
    {

      @Override()
      public void mouseClicked(MouseEvent mouseEvent)
      {
        super.mouseClicked(mouseEvent);

        // A left double-click on a cell clears it, by running the REMOVE branch for the current
        // selection.
        if (mouseEvent.getButton() == MouseEvent.BUTTON1)
        {
          if (mouseEvent.getClickCount() > 1)
          {
            // just trigger the remove button doClick() event.
            removeField.doClick();              
          }
        }
      }
    });

    // use the custom field renderer for each column
    for (int i = 0; i < formatTable.getColumnCount(); i++)
    {
      TableColumn column = formatTable.getColumnModel().getColumn(i);
      // Every column gets its own instance of the custom renderer.
      column.setCellRenderer(new CustomFieldCellRenderer());
    }

    // The growing top and bottom rows keep the add and remove buttons centred vertically.
    JPanel addRemoveButtonPanel = new JPanel(new FormLayout("fill:default", "5px:grow, default, 5px, default, 0px:grow"));
    removeField.setActionCommand(REMOVE_STRING);
    removeField.addActionListener(this);
    addField.setActionCommand(ADD_STRING);
    addField.addActionListener(this);
    addRemoveButtonPanel.add(addField, cell.xy(1, 2));
    addRemoveButtonPanel.add(removeField, cell.xy(1, 4));

    JPanel moveFieldPanel = initMoveFieldButtonPanel();

    JPanel selectedFieldsPanel = new JPanel(new FormLayout("6px, fill:pref:grow, 8px, default, 5px", "4px, default, 5px, default, 3px"));
    selectedFieldsPanel.add(formatTable, cell.xy(2, 2));
    selectedFieldsPanel.add(noteLabel, cell.xy(2, 4));
    selectedFieldsPanel.add(moveFieldPanel, cell.xywh(4, 2, 1, 3, "f,t"));
    selectedFieldsPanel.setBorder(ViewDefaults.getTitleBorder(selectedFieldsString));

    // The preview gets the model's data vector, so it draws the same rows the table edits.
    previewTrack = new PreviewTrack((Vector) fieldTableModel.getDataVector(), currColorScheme, currFont);
    // Lets componentResized repack the parent frame when the preview changes size.
    previewTrack.addComponentListener(this);

    JPanel previewPanel = new JPanel(new FormLayout("5px, center:[default,320px]:grow, 5px", "2px, pref, 3px"));
    previewPanel.setBorder(ViewDefaults.getTitleBorder(previewString));
    previewPanel.add(previewTrack, cell.xy(2, 2));

    JPanel leftPanel = new JPanel(new FormLayout("5px, fill:default, 5px", "3px, fill:default:grow, 4px"));
    leftPanel.setBorder(ViewDefaults.getTitleBorder(fieldListString, 0));
    leftPanel.add(tickerFieldsView, cell.xy(2, 2));

    JPanel rightPanel = new JPanel(new FormLayout("default, 8px, fill:default:grow", "0px:grow, default, 5dlu, default, 0px:grow"));
    rightPanel.add(addRemoveButtonPanel, cell.xy(1, 2));
    rightPanel.add(selectedFieldsPanel, cell.xy(3, 2));
    rightPanel.add(previewPanel, cell.xy(3, 4));


    mainPanel = new JPanel(new FormLayout("5px, default, 8px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));
    mainPanel.add(leftPanel, cell.xy(2, 2));
    mainPanel.add(rightPanel, cell.xy(4, 2));

    add(mainPanel, BorderLayout.CENTER);


    // Both listeners are registered on the table, the preview first and then this panel.
    formatTable.addListener(previewTrack);
    formatTable.addListener(this);

    previewTrack.revalidate();

  }


  /**
   * Lays out the four arrow buttons as a cross on a 3 by 3 grid: up at the top centre, down at the
   * bottom centre, left and right at the middle sides, with the centre cell empty.
   */
  private JPanel initMoveFieldButtonPanel()
  {
    JPanel moveFieldPanel = new JPanel(new FormLayout("p,p,p", "p,p,p"));

    // Move Up button
    moveUp.setActionCommand(UP_STRING);
    moveUp.addActionListener(this);
    moveFieldPanel.add(moveUp, "2,1");

    // Move Down button
    moveDown.setActionCommand(DOWN_STRING);
    moveDown.addActionListener(this);
    moveFieldPanel.add(moveDown, "2,3");

    // Move Left button
    moveLeft.setActionCommand(LEFT_STRING);
    moveLeft.addActionListener(this);
    moveFieldPanel.add(moveLeft, "1,2");

    // Move Right button
    moveRight.setActionCommand(RIGHT_STRING);
    moveRight.addActionListener(this);
    moveFieldPanel.add(moveRight, "3,2");

    return moveFieldPanel;
  }

  /**
   * Sets a 20 by 20 size and alignments on a button. The insets t, l, b, r are applied only when
   * the button's border is a ColoredRoundBorder; any other border is left alone.
   */
  private void initMoveButton(NColoredButton button, int t, int l, int b, int r)
  {
    button.setUseMargins(false);
    button.setHorizontalAlignment(SwingConstants.LEFT);
    button.setHorizontalTextPosition(SwingConstants.CENTER);
    button.setVerticalAlignment(SwingConstants.TOP);
    button.setVerticalTextPosition(SwingConstants.CENTER);
    button.setPreferredSize(new Dimension(20, 20));

    Border border = button.getBorder();

    if (border instanceof ColoredRoundBorder)
    {
      ((ColoredRoundBorder) border).setBorderInsets(new Insets(t, l, b, r));
    }

  }

  public int getDefaultFieldListID()
  {
    return defaultFieldListID;
  }

  /**
   * Returns the parent's settings object itself; initComponents reads the field array, font and
   * color scheme from it.
   */
  protected TickerSettingsData loadFieldSettings()
  {
    return parent.getTickerSettingsData();
  }

  /**
   * Stores the working grid, which is the live table data, including its null cells and empty
   * rows.
   */
  protected void saveFieldSettings()
  {
    ////////////////////////
    //
    // save the selected field array
    //
    parent.getTickerSettingsData().setFieldArray(clonedFieldArray);

  }

  /**
   * Ignores its argument and reads the data vector from the table's current model, which is
   * skipped if that model is not a DefaultTableModel.
   */
  @Override()
  public void fieldDataChanged(DefaultTableModel fieldTableModel)
  {
    TableModel model = formatTable.getModel();

    if (model instanceof DefaultTableModel)
    {
      DefaultTableModel defaultModel = (DefaultTableModel) model;
      clonedFieldArray = (Vector) defaultModel.getDataVector();
    }
  }



  /**
   * Each selection index is the lowest selected index, or -1 when nothing is selected. The move
   * and remove branches therefore act only when a cell inside the grid is selected.
   */
  @Override()
  public void actionPerformed(ActionEvent e)
  {
    int maxRows = formatTable.getModel().getRowCount();
    int maxCols = formatTable.getModel().getColumnCount();
    int currRowSelection = formatTable.getSelectionModel().getMinSelectionIndex();
    int currColSelection = formatTable.getColumnModel().getSelectionModel().getMinSelectionIndex();

    Object moveObject;
    Object moveFromObject;
    TableModel model;

    model = formatTable.getModel();

    String actionCommand = e.getActionCommand();

    // Swaps the selected cell with the one above and moves the selection up with it. For example,
    // X at (2,1) and Y at (1,1) become Y at (2,1) and X at (1,1), with row 1 selected. Empty cells
    // and cells in the top row are not moved.
    if (UP_STRING.equals(actionCommand))
    {
      if ((currRowSelection >= 0) && (currRowSelection < maxRows) && (currColSelection >= 0) && (currColSelection < maxCols))
      {
        moveObject = null;

        if (model != null)
        {
          moveObject = model.getValueAt(currRowSelection, currColSelection);
        }

        if (moveObject != null)
        {
          currRowSelection--;

          if (currRowSelection >= 0)
          {
            moveFromObject = model.getValueAt(currRowSelection, currColSelection);
            model.setValueAt(moveObject, currRowSelection, currColSelection);
            model.setValueAt(moveFromObject, currRowSelection + 1, currColSelection);
            formatTable.notifyListeners();
            formatTable.getSelectionModel().setAnchorSelectionIndex(currRowSelection);
            formatTable.getSelectionModel().setSelectionInterval(currRowSelection, currRowSelection);
            formatTable.requestFocus();
          }
        }
      }
    }
    else if (DOWN_STRING.equals(actionCommand))
    {
      // Mirror of UP: swaps with the cell below, and stops at the last row (maxRows - 1).
      if ((currRowSelection >= 0) && (currRowSelection < maxRows) && (currColSelection >= 0) && (currColSelection < maxCols))
      {
        moveObject = null;

        if (model != null)
        {
          moveObject = model.getValueAt(currRowSelection, currColSelection);
        }

        if (moveObject != null)
        {
          currRowSelection++;

          if (currRowSelection < maxRows)
          {
            moveFromObject = model.getValueAt(currRowSelection, currColSelection);
            model.setValueAt(moveObject, currRowSelection, currColSelection);
            model.setValueAt(moveFromObject, currRowSelection - 1, currColSelection);
            formatTable.notifyListeners();
            formatTable.getSelectionModel().setAnchorSelectionIndex(currRowSelection);
            formatTable.getSelectionModel().setSelectionInterval(currRowSelection, currRowSelection);
            formatTable.requestFocus();
          }
        }
      }
    }
    else if (LEFT_STRING.equals(actionCommand))
    {
      // Swaps with the cell to the left and moves the column selection; nothing happens in column
      // 0.
      if ((currRowSelection >= 0) && (currRowSelection < maxRows) && (currColSelection >= 0) && (currColSelection < maxCols))
      {
        moveObject = null;
        if (model != null)
        {
          moveObject = model.getValueAt(currRowSelection, currColSelection);
        }

        if (moveObject != null)
        {
          currColSelection--;

          if (currColSelection >= 0)
          {
            moveFromObject = model.getValueAt(currRowSelection, currColSelection);
            model.setValueAt(moveObject, currRowSelection, currColSelection);
            model.setValueAt(moveFromObject, currRowSelection, currColSelection + 1);
            formatTable.notifyListeners();
            formatTable.getColumnModel().getSelectionModel().setAnchorSelectionIndex(currColSelection);
            formatTable.getColumnModel().getSelectionModel().setSelectionInterval(currColSelection, currColSelection);
            formatTable.requestFocus();
          }
        }
      }
    }
    else if (RIGHT_STRING.equals(actionCommand))
    {
      // Swaps with the cell to the right; nothing happens in the last column (maxCols - 1).
      if ((currRowSelection >= 0) && (currRowSelection < maxRows) && (currColSelection >= 0) && (currColSelection < maxCols))
      {
        moveObject = null;
        if (model != null)
        {
          moveObject = model.getValueAt(currRowSelection, currColSelection);
        }

        if (moveObject != null)
        {
          currColSelection++;

          if (currColSelection < maxCols)
          {
            moveFromObject = model.getValueAt(currRowSelection, currColSelection);
            model.setValueAt(moveObject, currRowSelection, currColSelection);
            model.setValueAt(moveFromObject, currRowSelection, currColSelection - 1);
            formatTable.notifyListeners();
            formatTable.getColumnModel().getSelectionModel().setAnchorSelectionIndex(currColSelection);
            formatTable.getColumnModel().getSelectionModel().setSelectionInterval(currColSelection, currColSelection);
            formatTable.requestFocus();
          }
        }
      }
    }
    else if (ADD_STRING.equals(actionCommand))
    {
      // Each selected field goes into the first null cell, scanning row by row and left to right.
      // In the default grid the first added field lands at (0,3) and the next at (1,1). Once no
      // null cell is left, any further selected fields are dropped, and a field already in the
      // grid is not checked for before being added.
      List<? extends ILFieldID> selectedFields = tickerFieldsView.getSelectedValues();
      int numSelected = selectedFields.size();

      for (int sel = 0; sel < numSelected; sel++)
      {
        boolean setValue = false;

        // place each selected field in the first empty cell
        for (int row = 0, numRows = maxRows; row < numRows; row++)
        {

          for (int col = 0, numCols = maxCols; col < numCols; col++)
          {
            if (model.getValueAt(row, col) == null)
            {
              model.setValueAt(selectedFields.get(sel), row, col);

              formatTable.notifyListeners();
              setValue = true;
              break;
            }
          }

          if (setValue)
          {
            break;
          }
        }

      }
    }
    else if (REMOVE_STRING.equals(actionCommand))
    {
      // Sets the selected cell to null, which frees it for ADD and hides it from the moves.
      if ((currRowSelection >= 0) && (currRowSelection < maxRows) && (currColSelection >= 0) && (currColSelection < maxCols))
      {
        model.setValueAt(null, currRowSelection, currColSelection);
        formatTable.notifyListeners();
      }

    }
  }

  /**
   * The default Table for formatTable
   */
  private Object[][] defaultFieldArray;


  @Override()
  public void componentHidden(ComponentEvent e)
  {
    /* not implemented */
  }

  @Override()
  public void componentMoved(ComponentEvent e)
  {
    /* not implemented */
  }

  /**
   * Only resizes of the preview track repack the parent frame; other sources are ignored.
   */
  @Override()
  public void componentResized(ComponentEvent e)
  {
    if (e.getSource() instanceof PreviewTrack)
    {
      parent.pack();
    }
  }

  @Override()
  public void componentShown(ComponentEvent e)
  {
    /* not implemented */
  }



  /**
   * Only forwards to the preview track's cleanup.
   */
  void cleanup()
  {
    previewTrack.cleanup();
  }
}
