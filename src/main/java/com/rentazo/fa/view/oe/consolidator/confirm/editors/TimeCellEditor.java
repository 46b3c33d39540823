package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldString;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

/**
 * TimeCellEditor is a Table Cell Editor for editing time within a JTable. It
 * allows direct editing within the Table Cell or modification using a JSpinner
 * with up/down arrows. TimeCellEditor can be extended to provide time and date
 * editing.
 * 
 */
public class TimeCellEditor extends DefaultCellEditor {
  public static final String DEFAULT_TIME_FORMAT = "HH:mm";

  private String pattern;

  private SimpleDateFormat format;

  private JSpinner spinner;

  /**
   * The model has no lower or upper bound. HOUR_OF_DAY is the field the spinner arrows step when
   * no other field is chosen.
   */
  private SpinnerDateModel dateModel = new SpinnerDateModel(new Date(), null,
      null, Calendar.HOUR_OF_DAY);

  public TimeCellEditor() {
    this(null);
  }

  public TimeCellEditor(String pattern) {
    // The text field only satisfies DefaultCellEditor; the spinner is the component actually
    // returned for editing.
    super(new JTextField());
    spinner = new JSpinner(dateModel);
    setPattern(pattern);
  }

  /**
   * Accepts Date, OEFieldDateTime, String, OEFieldString or null, where null means now. Any other
   * type, or a string that no format parses, throws a RuntimeException.
   */
  public Component getTableCellEditorComponent(JTable table, Object value,
      boolean isSelected, int row, int column) {

    Date date = null;
    if (value instanceof Date || value instanceof OEFieldDateTime) {
      if (value instanceof OEFieldDateTime) {
        value = ((OEFieldDateTime) value).getDate();
      }
      date = (Date) value;

    } else if (value instanceof String || value instanceof OEFieldString) {
      if (value instanceof OEFieldString)
        value = ((OEFieldString) value).getDisplayString();

      // an empty string or "NOW" means the current time, otherwise try the
      // timestamp format first and then the time-only formats
      if (((String) value).length() == 0 || "NOW".equals(value)) {
        date = new Date();
      } else {
        try {
          SimpleDateFormat inDateFormatter = new SimpleDateFormat(
              "yyyyMMdd-HH:mm:ss");
          date = inDateFormatter.parse(value.toString());
        } catch (ParseException e1) {
          try {
            SimpleDateFormat inDateFormatter = new SimpleDateFormat("HH:mm:ss");
            date = inDateFormatter.parse(value.toString());
          } catch (ParseException e) {
            try {
              // A time-only pattern yields that time on the epoch date, so "14:30" becomes 14:30
              // on 1 January 1970 in the default time zone.
              SimpleDateFormat inDateFormatter = new SimpleDateFormat("HH:mm");
              date = inDateFormatter.parse(value.toString());
            } catch (ParseException e3) {
            }
          }
        }
      }
    } else if (value == null) {
      date = new Date();
    }

    if (date != null) {
      dateModel.setValue(date);
      return spinner;
    }
    throw new RuntimeException(Date.class.getSimpleName() + " not supported");
  }

  public Object getCellEditorValue() {

    try {
      // Pushes any typed text into the model. On a ParseException the model keeps its last valid
      // value.
      spinner.commitEdit();
    } catch (ParseException e) {
    }
    JComponent comp = spinner.getEditor();
    if (comp instanceof JSpinner.DateEditor) {
      JFormattedTextField jftf = ((JSpinner.DateEditor) comp).getTextField();
      String text = jftf.getText();
      // A typed "NOW" is returned as the String "NOW" instead of a Date. This check runs before
      // the typed text is replaced by the rebuilt date.
      if ("NOW".equalsIgnoreCase(text)) {
        return "NOW";
      }
    }

    // copy the edited date and time, dropping seconds and milliseconds
    Date date = (Date) dateModel.getValue();
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    GregorianCalendar today = new GregorianCalendar();
    today.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
    today.set(Calendar.MONTH, calendar.get(GregorianCalendar.MONTH));
    today.set(Calendar.DATE, calendar.get(Calendar.DATE));
    today.set(Calendar.HOUR_OF_DAY, calendar.get(GregorianCalendar.HOUR_OF_DAY));
    today.set(Calendar.MINUTE, calendar.get(GregorianCalendar.MINUTE));
    // For example, 14:30:45.123 becomes 14:30:00.000 on the same day.
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    // The truncated value is written back, so the spinner and the returned value agree.
    dateModel.setValue(today.getTime());
    Object value = dateModel.getValue();

    SimpleDateFormat format = new SimpleDateFormat(pattern);

    return value;
  }

  /**
   * Return the time format pattern used by the TimeCellEditor instance.
   * 
   * @return the time format pattern.
   * 
   */
  public String getPattern() {
    return pattern;
  }

  /**
   * Set the time format pattern used by the TimeCellEditor instance.
   * 
   * @param pattern
   *          the new time format pattern.
   */
  public void setPattern(String pattern) {
    // A null pattern falls back to HH:mm. updateEditor rebuilds the spinner editor so the display
    // follows the new pattern.
    this.pattern = pattern == null ? DEFAULT_TIME_FORMAT : pattern;
    updateEditor();
  }

  private void updateEditor() {
    format = new SimpleDateFormat(pattern);
    spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));

  }
}
