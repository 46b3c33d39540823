/*
 * A popup menu that edits a date/time cell of a JTable by embedding the content pane of a
 * DateTimeDialog. show records the clicked view column, reads the selected row's value at that
 * column and loads it into the dialog. The dialog's OK and Cancel buttons call actionPerformed,
 * which runs the current action and then hides the popup. The default action commits only on the
 * OK command: it maps the recorded column to a model index and hands the dialog's time and the
 * selected rows to a PopupEditCommand, so show must run before a confirm.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TimeEditorPopup extends JPopupMenu implements ActionListener {
  protected static ResourceHandler theStringBundle = ResourceManager
      .getResourceHandler(
          "com.rentazo.fa.resources.lang.IdeaLinkBundle",
          IdeaLinkResourceLocationIdentifier
              .getResourceLocationIdentifier());

  protected static final String OK_STRING = theStringBundle
      .getString("OK_Str");

  /**
   * Matches the text layout produced by Date.toString(), so a string made from a Date can be
   * parsed back.
   */
  protected static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
      "EEE MMM dd HH:mm:ss z yyyy");

  protected static SimpleDateFormat dateTimeFormat2 = new SimpleDateFormat(
      "yyyyMMdd-HH:mm:ss");

  /**
   * Parsing a time-only string here gives that time on the epoch day, so only the clock fields are
   * meaningful to setTime.
   */
  protected static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

  private JLabel label;

  private Action action;

  private DateTimeDialog dateTimeDialog;

  /**
   * Kept from the constructor and also passed to lockCalendar on the dialog.
   */
  private int lockState;

  /**
   * Written by show and read by performDefaultAction, linking the clicked column to the later
   * commit.
   */
  private int colIndx;

  /**
   * Type 2 enables calendar, time and seconds; type 5 shows time without calendar or seconds; 11
   * and every other value show time and seconds without the calendar.
   */
  public TimeEditorPopup(String text, int entryType, int lockState) {
    if (entryType == 2) {
      init(text, lockState, true, true, true);
    } else if (entryType == 5) {
      init(text, lockState, false, true, false);
    } else if (entryType == 11) {
      init(text, lockState, false, true, true);
    } else {
      init(text, lockState, false, true, true);
    }

  }

  private void init(String text, int lockState, boolean showCalendar,
      boolean showTime, boolean showSeconds) {
    this.lockState = lockState;
    label = new JLabel();
    // The dialog is built without an owner and only its content pane is used; the overrides let
    // the dialog run its own OK/Cancel handling first and then forward the event to this popup.
    dateTimeDialog = new DateTimeDialog(null, new NCalendar(),
        new Point(0, 0), showCalendar, showTime, showSeconds) {

      @Override
      public void initComponents(GregorianCalendar cal) {
        super.initComponents(cal);
      }

      @Override
      public void jbCancelActionPerformed(ActionEvent e) {
        super.jbCancelActionPerformed(e);
        TimeEditorPopup.this.actionPerformed(e);
      }

      @Override
      public void jbOkActionPerformed(ActionEvent e) {
        super.jbOkActionPerformed(e);
        TimeEditorPopup.this.actionPerformed(e);
      }
    };

    dateTimeDialog.lockCalendar(new GregorianCalendar(), lockState);

    JPanel controls = new JPanel();
    controls.setLayout(new BorderLayout());
    controls.add(dateTimeDialog.getContentPane(), BorderLayout.CENTER);
    add(controls);

    setLabel(text);
  }

  /**
   * Method to set the date and time shown in the date/time dialog.
   * 
   * @param time
   *          the time to be displayed via the TimeEditorPopup menu.
   */
  public void setTime(Date time) {
    // The date and each time field are pushed to the dialog separately, from one calendar built
    // from the given Date.
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(time);
    dateTimeDialog.setDate(gc);
    dateTimeDialog.setCalendarComponent(Calendar.HOUR_OF_DAY, gc
        .get(Calendar.HOUR_OF_DAY));
    dateTimeDialog.setCalendarComponent(Calendar.MINUTE, gc
        .get(Calendar.MINUTE));
    dateTimeDialog.setCalendarComponent(Calendar.SECOND, gc
        .get(Calendar.SECOND));
  }

  /**
   * Method to return the date and time edited or displayed in the date/time
   * dialog.
   */
  public Date getTime() {
    GregorianCalendar gc = dateTimeDialog.getGC();
    return gc.getTime();

  }

  public void show(Component invoker, int x, int y) {
    // the popup is not shown when no column or row can be determined
    if (invoker instanceof JTable || invoker instanceof JTableHeader) {
      JTable table;
      if (invoker instanceof JTable) {
        table = (JTable) invoker;
      } else {
        table = ((JTableHeader) invoker).getTable();
      }

      // This is a view index and is stored before the early return below, so a click outside any
      // column stores -1.
      int colIndx = table.columnAtPoint(new Point(x, y));
      this.colIndx = colIndx;
      int rowIndx = table.getSelectedRow();
      // A header has no selected row of its own, so row 0 supplies the sample value.
      if (invoker instanceof JTableHeader) {
        rowIndx = 0;
      }
      if (colIndx == -1 || rowIndx == -1) {
        return;
      }

      // A row beyond the row count yields null, which matches no branch, so the dialog keeps
      // whatever time it showed last.
      Object item = rowIndx < table.getRowCount() ? table.getValueAt(rowIndx, colIndx) : null;

      if (item instanceof Date || item instanceof OEFieldDateTime) {
        if (item instanceof OEFieldDateTime) {
          item = ((OEFieldDateTime) item).getDate();
        }
        setTime((Date) item);
      } else if (item instanceof String || item instanceof OEFieldString) {
        if (item instanceof OEFieldString)
          item = ((OEFieldString) item).getDisplayString();

        // an empty string or "NOW" means the current time, otherwise try the
        // time-only format first and then the full date/time formats
        if (((String) item).length() == 0 || "NOW".equals(item)) {
          setTime(new Date());
        } else {
          try {
            // Tried in order: time only, then the Date.toString layout, then the compact
            // yyyyMMdd-HH:mm:ss layout; the first that parses wins.
            Date date = timeFormat.parse(item.toString());
            setTime(date);
          } catch (ParseException e1) {
            try {
              Date date = dateTimeFormat.parse(item.toString());
              setTime(date);
            } catch (ParseException e2) {
              try {
                Date date = dateTimeFormat2.parse(item.toString());
                setTime(date);
              } catch (ParseException e3) {
                e2.printStackTrace();
              }
            }
          }
        }
      }

    }
    super.show(invoker, x, y);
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
   * The popup is hidden after every forwarded event, whether or not the action committed anything;
   * an action set through setAction replaces the OK check entirely.
   */
  public void actionPerformed(ActionEvent evt) {
    Action defaultAction = getAction();

    defaultAction.actionPerformed(evt);

    setVisible(false);
  }

  private void performDefaultAction() {
    Component c = getInvoker();

    if (c instanceof JTable || c instanceof JTableHeader) {
      JTable table;
      if (c instanceof JTable) {
        table = (JTable) c;
      } else {
        table = ((JTableHeader) c).getTable();
      }

      int column = colIndx;

      // Convert the view column index to the model column index
      TableColumnModel tcm = table.getColumnModel();
      // Converting to the model index keeps the edit on the right data column after the user
      // reorders columns.
      TableColumn tc = tcm.getColumn(column);
      column = tc.getModelIndex();

      int[] rows = table.getSelectedRows();

      // The time is taken from the dialog at the moment of confirming, not from the value loaded
      // in show.
      new PopupEditCommand(c, table, rows, column, getTime()).execute();
    }
  }

  private Action createDefaultAction() {
    return new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Compared with the localized OK text from the resource bundle; any other command commits
        // nothing, and the popup still closes in actionPerformed.
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals(OK_STRING)) {
          performDefaultAction();
        }
      }
    };
  }
}
