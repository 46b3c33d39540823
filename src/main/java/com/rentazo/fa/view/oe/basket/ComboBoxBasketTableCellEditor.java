package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.ResetSecurityIDListener;
import com.rentazo.fa.data.oe.currencies.Currencies;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Base combo editor for basket cells. It remembers the last cell edited so that subclasses and
 * listeners can find that row's BasketEntry. It also listens to item events from its own combo.
 */
public class ComboBoxBasketTableCellEditor extends DefaultCellEditor implements ItemListener, ResetSecurityIDListener {
  //used to make combo box look like it fills entire cell
  protected static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
  protected String[] options;
  protected JComboBox comboBox;
  protected JTable table;
  protected Object value;
  protected boolean isSelected;
  protected int row;
  protected int column;

  public ComboBoxBasketTableCellEditor() {
    super(new JComboBox());
    // One click does not start editing. Two are needed.
    setClickCountToStart(2);
    // Only this constructor assigns the comboBox field. Code that must work for every constructor
    // should use getComponent().
    comboBox = (JComboBox) getComponent();
    comboBox.addItemListener(this);
	  comboBox.setBorder(emptyBorder);

  }

  public ComboBoxBasketTableCellEditor(JComboBox inComboBox) {
    super(inComboBox);
    setClickCountToStart(2);
    JComboBox comboBox = (JComboBox) getComponent();
    comboBox.addItemListener(this);
    comboBox.setBorder(emptyBorder);
  }

  public ComboBoxBasketTableCellEditor(String[] options) {
    super(new JComboBox());
    setClickCountToStart(2);
    setOptions(options);
    JComboBox comboBox = (JComboBox) getComponent();
    comboBox.addItemListener(this);
    comboBox.setBorder(emptyBorder);
  }

  /**
   * Returns the selected item of the combo box.
   *
   * @return	comboBox selected item as type object
   */
  public Object getCellEditorValue() {
    JComboBox comboBox = (JComboBox) getComponent();
    return comboBox.getSelectedItem();
  }

  public String[] getOptions() {
    return options;
  }

  /**
   * A null array is stored but leaves the items as they were. Otherwise the items are replaced in
   * array order. Rebuilding can change the selection, which fires item events to itemStateChanged.
   */
  public void setOptions(String[] options) {
    this.options = options;
    if (options != null) {
      JComboBox comboBox = (JComboBox) getComponent();
      comboBox.removeAllItems();
      for (int i = 0; i < options.length; i++) {
        comboBox.addItem(options[i]);
      }
    }
  }

  /**
   * Remembers the table, value, selection state, row and column being
   * edited and returns the editor component.
   *
   * @param	table		the <code>JTable</code> that is asking the
   *            		editor to edit
   * @param	value		the value of the cell to be edited
   * @param	isSelected	true if the cell is to be rendered with
   *                  	highlighting
   * @param	row     	the row of the cell being edited
   * @param	column  	the column of the cell being edited
   * @return	the component for editing
   */
  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row, int column)
  {
    this.table = table;
    this.value = value;
    this.isSelected = isSelected;
    this.row = row;
    this.column = column;
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }


  public BasketEntry findBasketEntry() {
    return findBasketEntry(row);
  }

  /**
   * Returns null until a cell has been edited, since table is set only in
   * getTableCellEditorComponent.
   */
  public BasketEntry findBasketEntry(int row) {
    BasketEntry entry = null;
    if( table != null )
    {
      BasketTableModel model = (BasketTableModel) table.getModel();
      entry = model.getEntryAt(row);
    }
    return entry;
  }

  /**
   * Invoked when a selection occurs. Does nothing by default;
   * subclasses override it.
   *
   * @param	e		the event
   * @see	java.awt.event.ItemListener
   */
  public void itemStateChanged(ItemEvent e) {
  }

  /**
   * Returns null when symbolData is null.
   */
  protected String getDefaultCurrencyString(SymbolData symbolData, boolean defaultToNone)
  {
    String currencyString = null;
    if( symbolData != null )
    {
      currencyString = Currencies.getCurrencyString(symbolData, defaultToNone);
    }
    return currencyString;
  }

  /**
   * Passes this editor as the listener, so the entry calls resetComplete back on it.
   */
  protected void resetSecurityID()
  {
    BasketEntry entry = findBasketEntry();
    if( entry != null )
    {
      entry.resetSecurityID( this );
    }
  }

  /**
   * Runs later on the event thread. It repaints only the last edited row, and that row is read
   * when the task runs, not when it is queued.
   */
  public void resetComplete()
  {
    SwingUtilities.invokeLater( new Runnable()
        {
          public void run()
          {
            BasketTableModel model = (BasketTableModel)table.getModel();
            model.fireTableRowsUpdated(row, row);
          }
        });
  }


}
