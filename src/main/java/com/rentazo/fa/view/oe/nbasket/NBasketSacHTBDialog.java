/*
 * Shows a fixed-size dialog that lists basket rows with their short locate values and lets the
 * user edit each value, or set one default for all rows, before sending. The content pane stacks,
 * top to bottom, two message areas, the superclass's short locate panel, a scrollable two-column
 * table and Send/Cancel buttons. Rows from htbList come first, then rows from etbList, all held in
 * one NBasketSacHTBTableModel that the table edits in place. updateTable overrides the superclass
 * hook and copies the panel's default short location into every row.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.basket.BasketHTBRow;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public class NBasketSacHTBDialog extends NBasketHTBDialog
{
  private static final String TITLE_STR = NBasketFrame.theStringBundle.getString("BSHTBD_Title");
  private static final String MESSAGE1_STR = NBasketFrame.theStringBundle.getString("BSHTBD_Message1");
  private static final String MESSAGE2_STR = NBasketFrame.theStringBundle.getString("BSHTBD_Message2");

  private static final String VERIFY_MESSAGE_STRING = NBasketFrame.theStringBundle.getString("HTBCD_ETBPrompt");

  private final NTable table;
  private final NBasketSacHTBTableModel model;
  private final JScrollPane scrollPane;
  /**
   * Rows shown after the htbList rows; unlike htbList, this list is not handed to the superclass
   * constructor.
   */
  private final List<BasketHTBRow> etbList;

  private final TableColumn shortLocateColumn;
  private final SortTableColumnModel columnModel;

  public NBasketSacHTBDialog(Container frame, List<BasketHTBRow> htbList, List<BasketHTBRow> etbList, boolean isVerifyDialog)
  {
    super(frame, TITLE_STR, htbList);

    this.etbList = etbList;

    setResizable(false);

    BoxLayout boxLayout = new BoxLayout(getContentPane(), BoxLayout.Y_AXIS);
    getContentPane().setLayout(boxLayout);

    JPanel messagePanel = new JPanel();
    BoxLayout messageLayout = new BoxLayout(messagePanel, BoxLayout.Y_AXIS);
    messagePanel.setLayout(messageLayout);

    JTextArea textArea1 = new JTextArea(MESSAGE1_STR);
    JTextArea textArea2 = new JTextArea(MESSAGE2_STR);

    // In verify mode the confirmation prompt takes the first area, and the second is left empty
    // but stays in the layout.
    if (isVerifyDialog)
    {
      textArea1.setText(VERIFY_MESSAGE_STRING);
      textArea2.setText("");
    }

    NSwingUtils.setOpaque(textArea1, false);
    NSwingUtils.setOpaque(textArea2, false);

    textArea1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    textArea2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    textArea1.setEditable(false);
    // Disabled, non-editable text areas act as multi-line labels; the disabled text colour is
    // reset to the label colour so the text does not look greyed out.
    textArea1.setEnabled(false);
    textArea1.setDisabledTextColor(LAFSettings.getLabelFgColor());
    textArea2.setEditable(false);
    textArea2.setEnabled(false);
    textArea2.setDisabledTextColor(LAFSettings.getLabelFgColor());

    Font font = getFont();
    textArea1.setFont(font);
    textArea2.setFont(font);

    messagePanel.add(textArea1);
    messagePanel.add(Box.createVerticalStrut(5));
    messagePanel.add(textArea2);

    NPanel.addCentered(messagePanel, getContentPane());

    getContentPane().add(Box.createVerticalStrut(5));

    String defaultLocation = null;

    if (defaultLocation != null)
    {
      shortLocatePanel.setShortLocation(defaultLocation);
    }

    NPanel.addCentered(shortLocatePanel, getContentPane());
    shortLocatePanel.addActionListener(new DefaultShortLocationChangedListener());

    getContentPane().add(Box.createVerticalStrut(10));

    model = new NBasketSacHTBTableModel();

    // Either list may be null, and a null list simply adds no rows.
    if (htbList != null)
    {
      for (BasketHTBRow row : htbList)
      {
        model.addRow(row);
      }
    }

    if(etbList != null)
    {
      for (BasketHTBRow row : etbList)
      {
        model.addRow(row);
      }
    }

    table = new NTable(model);

    // The sort-aware column model must be installed before the columns are created, so
    // createDefaultColumnsFromModel fills it rather than the table's own default model.
    columnModel = new SortTableColumnModel(table);
    table.setColumnModel(columnModel);
    table.createDefaultColumnsFromModel();

    table.setBackground(Color.white);
    // With auto-create on, a structure change from the model would rebuild the columns and drop
    // the editor and renderer set below; the model here only fires data and cell updates.
    table.setAutoCreateColumnsFromModel(true);
    table.setColumnSelectionAllowed(false);
    // Auto-resize off keeps the widths from setColumnWidths and lets the scroll pane scroll
    // sideways when the columns are wider than the view.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setShowGrid(true);
    table.setIntercellSpacing(new Dimension(0, 0));

    // Runs after the columns exist, since it looks them up by index.
    setColumnWidths();

    // Editor for the whole column: an editable combo with autocomplete over the location list that
    // includes a blank, so a typed value that is not in the list can also be entered.
    JComboBox shortLocateCombo = new JComboBox(OEShortLocationsData.getLocationsWithBlank());
    shortLocateCombo.setEditable(true);
    AutoCompleteDecorator.decorate(shortLocateCombo);

    this.shortLocateColumn = table.getColumnModel().getColumn(NBasketSacHTBTableModel.SHORT_LOCATE_COLUMN_INDEX);
    this.shortLocateColumn.setCellEditor(new DefaultCellEditor(shortLocateCombo));

    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    renderer.setToolTipText("Click to edit");
    this.shortLocateColumn.setCellRenderer(renderer);

    // Registered after the initial rows were added, so the listener sees only later changes such
    // as edits and updateTable writes.
    model.addTableModelListener(new BasketHTBTableModelListener());

    scrollPane = new JScrollPane(table);

    getContentPane().add(scrollPane);

    getContentPane().add(Box.createVerticalStrut(5));

    sendButton = new JButton(SEND_BASKET_STR);
    JButton cancelButton = new JButton(CANCEL_BASKET_STR);
    sendButton.addActionListener(this);
    cancelButton.addActionListener(this);
    List<Component> buttonList = new ArrayList<Component>();
    buttonList.add(sendButton);
    buttonList.add(cancelButton);
    JPanel buttonPanel = createButtonPanel(buttonList);
    getContentPane().add(buttonPanel);

    // The 350 by 305 base size is scaled through ScaleUtil.
    setSize(ScaleUtil.deriveSize(350),ScaleUtil.deriveSize( 305));

    setDefaultLocation(frame);
    adjustOKButton();
    // Shown as the last step, so every component and listener is in place before the dialog
    // appears.
    setVisible(true);
  }

  /**
   * Both columns get the same width settings, 160 and 200.
   */
  private void setColumnWidths()
  {
    NSwingUtils.setColumnPreferredWidth(table,NBasketSacHTBTableModel.SYMBOL_COLUMN_INDEX, 160, 200);
    NSwingUtils.setColumnPreferredWidth(table,NBasketSacHTBTableModel.SHORT_LOCATE_COLUMN_INDEX, 160, 200);
  }

  /**
   * Copies the default short location into every row through the model's setValueAt, which fires
   * one cell update per row, so three rows give the listener three events. The value must be
   * non-null, because setValueAt calls toString on it.
   */
  @Override
  protected void updateTable()
  {
    String defaultLocation = getDefaultShortLocation();

    int size = model.getRowCount();
    for (int rowIndex = 0; rowIndex < size; rowIndex++)
    {
      model.setValueAt(defaultLocation, rowIndex, NBasketSacHTBTableModel.SHORT_LOCATE_COLUMN_INDEX);
    }
  }
}
