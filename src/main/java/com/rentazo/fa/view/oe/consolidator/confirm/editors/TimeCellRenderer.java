package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.NCalendar;

import java.awt.Component;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * TimeCellRenderer is a Table Cell Renderer for displaying time within a
 * JTable. TimeCellRenderer will recognize a Date, an OEFieldString and a
 * String as input; Dates and parsable Strings are formatted on the pattern of
 * format. By default this is "HH:mm". An icon and tooltip mark times that are
 * not today. TimeCellRenderer can be extended to provide time and date
 * display.
 * 
 */
public class TimeCellRenderer extends DefaultTableCellRenderer {
  public static final String DEFAULT_TIME_FORMAT = "HH:mm";

  public static final String DEFAULT_DATE_PART = "MMM d ";

  private final String TODAYS_TIME_FRAME = " is not within todays time frame";

  private DateFormat format;

  private String pattern;

  /**
   * Shared by every instance and loaded once, when the class is initialised.
   */
  protected static ResourceHandler imageHandler = Resource
      .getResource(ImageBundle.class);

  private ImageIcon info;

  public TimeCellRenderer() {
    this(null);
  }

  public TimeCellRenderer(String pattern) {
    info = new ImageIcon(imageHandler.getResource("INFORMATIONAL"));
    setPattern(pattern);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {

    // super sets the default text and colours first; renderLabel then overrides them for
    // recognised value types.
    Component c = super.getTableCellRendererComponent(table, value, isSelected,
        hasFocus, row, column);
    if (c instanceof JLabel) {
      renderLabel(table, (JLabel) c, value, isSelected, hasFocus, row, column);
    }
    return c;
  }

  private void renderLabel(JTable table, JLabel label, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    // The renderer is reused across cells, so an earlier cell's icon, tooltip and alignment are
    // reset first for values of every type.
    setIcon(null);
    label.setToolTipText(null);
    label.setHorizontalAlignment(SwingConstants.LEADING);
    // Dates are formatted with the pattern and right-aligned. The tooltip always shows the full
    // date and time, and the icon appears only for dates that are not today.
    if (value instanceof Date) {
      Date date = (Date) value;
      DateFormat format = getFormat();
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
          DateFormat.MEDIUM);
      String buttonToolTipString = df.format(date);
      if (!NCalendar.isToday(date.getTime())) {
        setIcon(info);
        buttonToolTipString = buttonToolTipString + TODAYS_TIME_FRAME;
      }
      String dateString = format.format(date);
      label.setText(dateString);
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      label.setToolTipText(buttonToolTipString);
    } else if (value instanceof OEFieldString) {
      // Shown as its data string with no date formatting.
      String inStr = ((OEFieldString) value).getDataAsString();
      String outStr;
      outStr = inStr;
      label.setText(outStr);
    } else if (value instanceof String) {
      try {
        // Only the full timestamp form yyyyMMdd-HH:mm:ss is recognised; a time-only string falls
        // into the catch block below.
        SimpleDateFormat inDateFormatter = new SimpleDateFormat(
            "yyyyMMdd-HH:mm:ss");
        Date date = inDateFormatter.parse((String) value);
        DateFormat format = getFormat();
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.MEDIUM);
        String buttonToolTipString = df.format(date);
        if (!NCalendar.isToday(date.getTime())) {
          setIcon(info);
          buttonToolTipString = buttonToolTipString + TODAYS_TIME_FRAME;
        }
        String dateString = format.format(date);
        label.setText(dateString);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setToolTipText(buttonToolTipString);
      } catch (ParseException pe) {
        // An unparseable string keeps the text set by super, and the raw string becomes the
        // tooltip.
        label.setToolTipText((String) value);
      }
    }
  }

  /**
   * Return the time format used by the TimeCellRenderer instance.
   * 
   * @return the time format returned.
   */
  public DateFormat getFormat() {
    return format;
  }

  /**
   * Sets the time format used by the TimeCellRenderer instance.
   * 
   * @param pattern
   *          the new time format used.
   */
  public void setPattern(String pattern) {
    // A null pattern falls back to HH:mm, and the formatter is rebuilt to match.
    this.pattern = pattern == null ? DEFAULT_TIME_FORMAT : pattern;
    format = new SimpleDateFormat(this.pattern);
  }
}
