package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.actions.DeleteAlertAction;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * UI view of our alert data.
 */
public class AlertView extends View
{
  // our layout id thats to be appended to the view's layout id
  protected String LAYOUT_ID = null;
  // the name we use in ActionMaps for deleting an alert by keyboard
  protected static final String DELETE_ACTION_KEY = "DeleteAction";
  // delete action
  protected DeleteAlertAction deleteAction = new DeleteAlertAction();
  // our single scrollpane
  protected JScrollPane scrollPane;
  // our single jtable
  protected AlertTable table;
  // our single popup
  protected AlertPopup popupMenu;

  /**
   * Do init
   */
  public AlertView(String layoutId)
  {
    // A null or empty layoutId throws, so every constructed view has a non-null LAYOUT_ID and a
    // scroll pane.
    if (layoutId != null && !layoutId.isEmpty())
    {
      LAYOUT_ID = layoutId;
      this.setLayout(new BorderLayout());
      // set our default font
      setFont(FontList.getDefaultFont());
      // init the scrollpane
      scrollPane = new JScrollPane();
      scrollPane.setBorder(BorderFactory.createEmptyBorder());

      // add the scrollpane to the panel
      add(scrollPane, BorderLayout.CENTER);
    }
    else
    {
      throw new NullPointerException("Parameter layoutId cannot be null or empty");
    }
  }

  /**
   * Set the table's font to the specified font
   * 
   * @param newFont
   *          - the new font un-bolded
   */
  public void setTableFont(Font newFont)
  {
    if ((table != null) && (newFont != null))
    {
      // Cells use a plain copy of the font, while the header below keeps the font as it was passed
      // in.
      Font newPlainFont = new Font(newFont.getFamily(), Font.PLAIN, newFont.getSize());

      // set the new font
      table.setFont(newPlainFont);

      // set the row height based on this font
      FontMetrics fontMetrics = getFontMetrics(newPlainFont);
      // The row height is the font height plus 2 pixels, so a font height of 15 gives rows of 17.
      int fontHeight = fontMetrics.getHeight() + 2;

      table.setRowHeight(fontHeight);

      // bold the font for the header
      table.getTableHeader().setFont(newFont);
    }

    // get the parent of the component
    Container parent = getParent();

    // The parent is revalidated so the new row heights and font take effect even when no table is
    // set.
    if (parent != null)
    {
      parent.invalidate();
      parent.validate();
    }
  }

  /**
   * Remove the alert at the specified index
   * 
   * @param rows
   *          - the specified row we want to remove
   */
  public void removeAlert(int... rows)
  {
  }

  /**
   * Cleanup memory
   */
  @Override
  public void cleanup()
  {
    super.cleanup();

    // remove the action for deleting alerts
    if (deleteAction != null)
    {
      // This assumes table was set through setTable. A null table would throw here and at getModel
      // below.
      table.getActionMap().remove(DELETE_ACTION_KEY);
    }

    // clean up our model
    TableModel tableModel = table.getModel();

    // Only models that implement AlertModelInterface get cleanup, which stops their threads and
    // listeners.
    if (tableModel instanceof AlertModelInterface)
    {
      AlertModelInterface alertTableModel = (AlertModelInterface) tableModel;
      alertTableModel.cleanup();
    }
  }

  /**
   * Sets the popup menu
   * 
   * @param popupMenu
   *          - the popup menu to set
   */
  public void setPopupMenu(AlertPopup popupMenu)
  {
    this.popupMenu = popupMenu;
  }

  /**
   * Get the column model
   * 
   * @return - the column model
   */
  public TableColumnModel getColumnModel()
  {
    return table.getColumnModel();
  }

  /**
   * Sets the new table
   * 
   * @param table
   *          - the new table
   */
  public void setTable(AlertTable table)
  {
    this.table = table;
    scrollPane.setViewportView(table);
    // add our delete action
    table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), DELETE_ACTION_KEY);
    table.getActionMap().put(DELETE_ACTION_KEY, deleteAction);
  }

  /**
   * Get the table
   * 
   * @return - the table
   */
  public AlertTable getTable()
  {
    return table;
  }

  /**
   * Sets the color scheme.
   * 
   * @param newCS
   *          - the new color scheme
   */
  @Override
  public void setCurrentColorScheme(ColorScheme newCS)
  {
    super.setCurrentColorScheme(newCS);

    // This uses the scheme the superclass kept, which may differ from the argument. The table
    // receives it even when it is null.
    newCS = super.getCurrentColorScheme();

    if (newCS != null)
    {
      scrollPane.getViewport().setBackground(newCS.getColor("BG"));
    }
    // set our table's colors
    table.setColorScheme(newCS);
  }

  @Override
  public void loadLayout(String name, SettingsData layout)
  {
    // The constructor always sets LAYOUT_ID, so this branch only matters if a subclass clears it.
    if (this.LAYOUT_ID != null)
    {
      super.loadLayout(name, layout);
      // The table layout key is the view name plus LAYOUT_ID, so "Main" becomes
      // "MainTrendlineAlert". saveLayout must build the same key.
      this.table.loadLayout(name + this.LAYOUT_ID, layout);
    }
    else
    {
      StringOut.printException(new Throwable("LAYOUT_ID not defined for view " + this.getClass().getCanonicalName()));
    }
  }

  @Override
  public void saveLayout(String name, SettingsData layout)
  {
    if (this.LAYOUT_ID != null)
    {
      super.saveLayout(name, layout);
      this.table.saveLayout(name + this.LAYOUT_ID, layout);
    }
    else
    {
      StringOut.printException(new Throwable("LAYOUT_ID not defined for view " + this.getClass().getCanonicalName()));
    }
  }
}
