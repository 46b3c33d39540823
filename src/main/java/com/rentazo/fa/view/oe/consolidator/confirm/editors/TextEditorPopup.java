package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

/**
 * TextEditorPopup is a JPopupMenu used to provide in-line editing within a
 * JTable. TextEditorPopup provides a JLabel on the left of a JTextField and an
 * OK Button below on the right.
 * 
 */
public class TextEditorPopup extends JPopupMenu implements ActionListener {

  private JLabel label;

  private JTextComponent textField;

  private JButton okButton;

  private Action action;

  private int columnIndex = -1;

  public TextEditorPopup() {
    this(null);
  }

  public TextEditorPopup(String labelText) {
    JPanel controls = new JPanel();
    label = new JLabel();
    textField = createTextField();
    textField.setPreferredSize(new Dimension(75, 20));
    label.setVerticalAlignment(SwingConstants.BOTTOM);
    controls.add(label);
    controls.add(textField);

    JPanel btnPanel = new JPanel(new BorderLayout());
    okButton = createButton("OK");
    okButton.addActionListener(this);
    ActionMap actionMap = textField.getActionMap();
    InputMap inputMap = textField.getInputMap(JComponent.WHEN_FOCUSED);

    // Enter in the text field runs the same action as the OK button. The action is looked up once
    // here, so a later setAction changes what OK runs but not what Enter runs.
    actionMap.put("enterKey", getAction());
    KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
    inputMap.put(enterKey, "enterKey");
    btnPanel.add(okButton, BorderLayout.EAST);

    JPanel panel = new JPanel(new BorderLayout());

    panel.add(controls, BorderLayout.NORTH);
    panel.add(btnPanel, BorderLayout.SOUTH);
    panel.setBorder(new EmptyBorder(0, 0, 5, 5));

    add(panel);

    setLabel(labelText);
  }

  private JButton createButton(String text) {
    JButton btn = new JButton(text);
    btn.setPreferredSize(new Dimension(65, 16));

    return btn;
  }

  /**
   * Method to set the value of the TextComponent to the string representation
   * of <code>value</code>.
   * 
   * @param value
   *          the value to be displayed via the TextEditorPopup menu.
   */
  public void setValue(Object value) {
    textField.setText(value == null ? "" : value.toString());
  }

  /**
   * Method to return the value edited or displayed in the TextComponent.
   */
  public Object getValue() {
    return textField.getText();
  }

  public void setLabel(String text) {
    text = text == null ? "" : text.trim();
    label.setText(text);
  }

  /**
   * Returns an instance of the default action.
   */
  public Action getAction() {
    if (action == null) {
      action = createDefaultAction();
    }
    return action;
  }

  protected JTextComponent createTextField() {
    return new JTextField();
  }

  /**
   * Method to set the action to be used in the default button. The default
   * action specifies what is to occur when the user presses the OK-button.
   * 
   * @param action
   *          an action that defines how the value should be set on the invoking
   *          component.
   */
  public void setAction(Action action) {
    this.action = action;
  }

  /**
   * Remembers the view column under x so that performDefaultAction can later find the target
   * column. For any other invoker, columnIndex keeps its previous value, which starts at -1.
   */
  public void show(Component invoker, int x, int y) {

    if (invoker instanceof JTable || invoker instanceof JTableHeader) {
      JTable table;
      if (invoker instanceof JTable) {
        table = (JTable) invoker;
      } else {
        table = ((JTableHeader) invoker).getTable();
      }

      // getColumnIndexAtX returns -1 when x lies outside every column, and that value is stored as
      // is.
      int column = table.getColumnModel().getColumnIndexAtX(x);

      columnIndex = column;
    }

    super.show(invoker, x, y);

    // Focus is requested after super.show so that the field is showing and typing goes straight
    // into it.
    textField.requestFocus();
  }

  /**
   * The action is fetched on every click, so a replacement set through setAction is honoured by
   * the OK button.
   */
  public void actionPerformed(ActionEvent evt) {
    Action defaultAction = getAction();

    defaultAction.actionPerformed(evt);
  }

  /**
   * Writes the typed text into the remembered column of every selected row. Nothing happens unless
   * the invoker is a JTable or its header.
   */
  private void performDefaultAction() {
    Component c = getInvoker();

    if (c instanceof JTable || c instanceof JTableHeader) {
      JTable table;
      if (c instanceof JTable) {
        table = (JTable) c;
      } else {
        table = ((JTableHeader) c).getTable();
      }

      int column = columnIndex;
      if (column < 0) {
        return;
      }

      // Convert the view column index to the model column index
      TableColumnModel tcm = table.getColumnModel();
      TableColumn tc = tcm.getColumn(column);
      // View and model indexes differ once columns are reordered. For example, model column 3
      // dragged to the left edge has view index 0 and model index 3.
      column = tc.getModelIndex();

      int[] rows = table.getSelectedRows();

      new PopupEditCommand(c, table, rows, column, this.getValue()).execute();
    }
  }

  /**
   * The default action applies the edit and then hides the popup, so both OK and Enter close it.
   */
  private Action createDefaultAction() {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        performDefaultAction();
        setVisible(false);
      }
    };
  }
}
