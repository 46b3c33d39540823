package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

/**
 * A time of day picker and clock. The time shows on an analog face, as digital text, or both;
 * a spinner below edits it, and the tool bar above holds the "Now" button, the seconds switch and
 * the time zone. While "Now" is on the clock runs, taking its time from the time source on each
 * timer tick. Listeners get events whose source is this component.
 */
public class NTimeComponent extends NDateTimeComponent implements ActionListener {

  protected static final String NOW_STRING = stringBundle.getString("CD_NOW");
  protected static final String INCLUDE_SECONDS_STRING = stringBundle.getString("CD_IncludeSeconds");

  /** Repaint period of the component's own timer when no shared one is given. */
  private static final int OWN_TIMER_PERIOD = 250;
  private static final int DIGITAL_INSET = 4;

  /**
   * Supplies the current time of a running clock.
   */
  public interface TimeComponentSource {
    /** The current time. */
    GregorianCalendar getCalendar();

    /** True when getCalendar hands out a fresh copy, which the clock may keep. */
    boolean isDeepCopy();
  }

  /** Reads the computer's clock. */
  private static final TimeComponentSource SYSTEM_TIME = new TimeComponentSource() {
    public GregorianCalendar getCalendar() {
      return new GregorianCalendar();
    }

    public boolean isDeepCopy() {
      return true;
    }
  };

  private TimeComponentSource timeSource = SYSTEM_TIME;
  /** The shared timer handed in by the owner, or null when the component runs its own. */
  private final Timer sharedTimer;
  private Timer ownTimer;

  private boolean now = false;
  private boolean editable = true;
  private boolean editSeconds = true;
  private boolean displayAnalog = true;
  private boolean displayDigital = true;
  private boolean drawHourNumbers = true;
  private boolean drawAMPM = true;
  private boolean flatLighting = false;
  private boolean lighterBackground = true;
  private boolean use24Hour;
  private int lightAngle = 45;
  /** Set while the spinner is updated from the clock, so that the change is not taken as an edit. */
  private boolean updatingSpinner = false;

  private NColoredToggleButton jbNow;
  private JCheckBox jcSeconds;
  private JLabel jlZone;
  private ClockPanel clockPanel;
  private JSpinner timeSpinner;
  private JPanel editPanel;

  public NTimeComponent() {
    this(new GregorianCalendar());
  }

  public NTimeComponent(GregorianCalendar cal) {
    this(cal, null);
  }

  /**
   * A clock driven by the given timer runs from the start: it shows the time source's time on
   * each tick.
   */
  public NTimeComponent(GregorianCalendar cal, Timer timer) {
    super(cal == null ? new GregorianCalendar() : cal);
    sharedTimer = timer;
    use24Hour = OESettingsData.is24HourNotation();
    initComponents();
    setFont(ViewDefaults.dialogFont);
    if (sharedTimer != null) {
      sharedTimer.addActionListener(this);
      setNow(true);
    }
    updateSpinner();
  }

  protected void initComponents() {
    setLayout(new BorderLayout());
    ResourceHandler resourceHandler = ResourceManager.getResourceHandler(ImageBundle.class.getName(),
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    ToolbarColoredRoundBorder toolBorder = new ToolbarColoredRoundBorder();
    toolBorder.setBorderInsets(new Insets(1, 1, 1, 1));

    Icon clockIcon = ImageUtil.loadSVGIcon(resourceHandler.getResource("CLOCK"), 18);
    jbNow = (clockIcon != null) ? new NColoredToggleButton(clockIcon) : new NColoredToggleButton(NOW_STRING);
    jbNow.setMyBorder(toolBorder);
    jbNow.setToolTipText(NOW_STRING);
    jbNow.addActionListener(e -> {
      setNow(jbNow.isSelected());
      fireDateChanged(new ChangeEvent(this));
    });

    jcSeconds = new JCheckBox(INCLUDE_SECONDS_STRING, editSeconds);
    jcSeconds.setOpaque(false);
    jcSeconds.setBorder(new EmptyBorder(0, 0, 0, 0));
    jcSeconds.addActionListener(e -> setEditSeconds(jcSeconds.isSelected()));

    jlZone = new JLabel();
    jlZone.setVisible(false);

    titlePanel.setLayout(new MigLayout("insets 3 3 3 3", "[]", "center"));
    titlePanel.add(jbNow);
    titlePanel.add(jcSeconds);
    titlePanel.add(jlZone, "pushx, alignx right");
    add(titlePanel, BorderLayout.NORTH);

    clockPanel = new ClockPanel();
    add(clockPanel, BorderLayout.CENTER);

    timeSpinner = new JSpinner(new SpinnerDateModel());
    timeSpinner.addChangeListener(e -> spinnerChanged());
    editPanel = new JPanel(new BorderLayout());
    editPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
    editPanel.add(timeSpinner, BorderLayout.CENTER);
    add(editPanel, BorderLayout.SOUTH);
    updateSpinnerFormat();

    jbNow.setName("button.time.now");
    jcSeconds.setName("checkbox.time.seconds");
    timeSpinner.setName("spinner.time");
  }

  public void setFont(Font font) {
    super.setFont(font);
    if (clockPanel != null && font != null) {
      clockPanel.setFont(font);
      timeSpinner.setFont(font);
      jlZone.setFont(font);
      revalidate();
    }
  }

  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    jbNow.setEnabled(enable && editable);
    jcSeconds.setEnabled(enable && editable);
    timeSpinner.setEnabled(enable);
    clockPanel.setEnabled(enable);
    clockPanel.repaint();
  }

  /**
   * Stops the clock: the component leaves the shared timer and stops its own.
   */
  public void cleanup() {
    if (sharedTimer != null) {
      sharedTimer.removeActionListener(this);
    }
    stopOwnTimer();
  }

  public void addNotify() {
    super.addNotify();
    if (sharedTimer == null && ownTimer == null) {
      ownTimer = new Timer(OWN_TIMER_PERIOD, this);
      ownTimer.start();
    }
  }

  public void removeNotify() {
    stopOwnTimer();
    super.removeNotify();
  }

  private void stopOwnTimer() {
    if (ownTimer != null) {
      ownTimer.stop();
      ownTimer.removeActionListener(this);
      ownTimer = null;
    }
  }

  /**
   * A timer tick: a running clock takes the current time.
   */
  public void actionPerformed(ActionEvent e) {
    if (now) {
      takeSourceTime();
      updateSpinner();
      clockPanel.repaint();
    }
  }

  private void takeSourceTime() {
    GregorianCalendar source = timeSource.getCalendar();
    if (source != null) {
      calendar.setTimeInMillis(source.getTimeInMillis());
    }
  }

  public void setTimeSource(TimeComponentSource timeSource) {
    this.timeSource = (timeSource == null) ? SYSTEM_TIME : timeSource;
    if (now) {
      takeSourceTime();
      updateSpinner();
      clockPanel.repaint();
    }
  }

  public GregorianCalendar getCalendarDate() {
    if (now) {
      takeSourceTime();
    }
    return calendar;
  }

  /**
   * Takes the time of the given date; the "Now" flag is cleared, since a set time no longer
   * follows the clock.
   */
  public void setCalendarDate(GregorianCalendar cal, boolean notify) {
    if (cal == null) {
      return;
    }
    calendar = (GregorianCalendar) cal.clone();
    setNowFlag(false);
    updateZoneLabel();
    updateSpinnerFormat();
    updateSpinner();
    clockPanel.repaint();
    if (notify) {
      fireDateChanged(new ChangeEvent(this));
    }
  }

  public boolean isNow() {
    return now;
  }

  /**
   * Turns the "Now" flag on or off; with it on the clock shows and returns the current time.
   */
  public void setNow(boolean now) {
    setNowFlag(now);
    if (now) {
      takeSourceTime();
      updateSpinner();
    }
    clockPanel.repaint();
  }

  private void setNowFlag(boolean now) {
    this.now = now;
    if (jbNow.isSelected() != now) {
      jbNow.setSelected(now);
    }
  }

  /**
   * True when the minimum and maximum leave every time of today selectable.
   */
  public boolean isAllOfToday() {
    GregorianCalendar start = new GregorianCalendar(calendar.getTimeZone());
    start.set(Calendar.HOUR_OF_DAY, 0);
    start.set(Calendar.MINUTE, 0);
    start.set(Calendar.SECOND, 0);
    start.set(Calendar.MILLISECOND, 0);
    GregorianCalendar end = (GregorianCalendar) start.clone();
    end.add(Calendar.DAY_OF_YEAR, 1);
    end.add(Calendar.MILLISECOND, -1);
    return checkDate(start) && checkDate(end);
  }

  public boolean isEditable() {
    return editable;
  }

  /**
   * An editable clock shows its spinner and lets "Now" be switched.
   */
  public void setEditable(boolean editable) {
    this.editable = editable;
    editPanel.setVisible(editable);
    jbNow.setEnabled(editable && isEnabled());
    jcSeconds.setEnabled(editable && isEnabled());
    revalidate();
    repaint();
  }

  public boolean getEditSeconds() {
    return editSeconds;
  }

  public void setEditSeconds(boolean editSeconds) {
    this.editSeconds = editSeconds;
    if (jcSeconds.isSelected() != editSeconds) {
      jcSeconds.setSelected(editSeconds);
    }
    updateSpinnerFormat();
    updateSpinner();
    clockPanel.revalidate();
    clockPanel.repaint();
  }

  public JComponent getToolbar() {
    return titlePanel;
  }

  public void setToolbarVisible(boolean visible) {
    titlePanel.setVisible(visible);
    revalidate();
  }

  public void setVisibleZone(boolean visible) {
    updateZoneLabel();
    jlZone.setVisible(visible);
    titlePanel.revalidate();
  }

  private void updateZoneLabel() {
    TimeZone zone = calendar.getTimeZone();
    jlZone.setText(zone.getDisplayName(zone.inDaylightTime(calendar.getTime()), TimeZone.SHORT));
  }

  public boolean isDisplayAnalog() {
    return displayAnalog;
  }

  public void setDisplayAnalog(boolean displayAnalog) {
    this.displayAnalog = displayAnalog;
    clockPanel.revalidate();
    clockPanel.repaint();
  }

  public boolean isDisplayDigital() {
    return displayDigital;
  }

  public void setDisplayDigital(boolean displayDigital) {
    this.displayDigital = displayDigital;
    clockPanel.revalidate();
    clockPanel.repaint();
  }

  public void setDrawHourNumbers(boolean drawHourNumbers) {
    this.drawHourNumbers = drawHourNumbers;
    clockPanel.repaint();
  }

  public void setDrawAMPM(boolean drawAMPM) {
    this.drawAMPM = drawAMPM;
    clockPanel.revalidate();
    clockPanel.repaint();
  }

  /**
   * Flat lighting paints the bezel in one colour instead of a lit gradient.
   */
  public void setFlatLighting(boolean flatLighting) {
    this.flatLighting = flatLighting;
    clockPanel.repaint();
  }

  public void setLighterBackground(boolean lighterBackground) {
    this.lighterBackground = lighterBackground;
    clockPanel.repaint();
  }

  /**
   * The direction, in degrees counter-clockwise from three o'clock, that the bezel is lit from.
   */
  public void setLightAngle(int lightAngle) {
    this.lightAngle = lightAngle;
    clockPanel.repaint();
  }

  /**
   * Reads the 12 or 24 hour preference again.
   */
  public void update24HourFormat() {
    use24Hour = OESettingsData.is24HourNotation();
    updateSpinnerFormat();
    updateSpinner();
    clockPanel.revalidate();
    clockPanel.repaint();
  }

  /**
   * Width of the digital time at the current font, with its insets.
   */
  public int getDigitalWidth() {
    // Measured on a wide time such as 22:58:58 or 10:58:58 PM.
    GregorianCalendar sample = new GregorianCalendar(calendar.getTimeZone());
    sample.set(Calendar.HOUR_OF_DAY, 22);
    sample.set(Calendar.MINUTE, 58);
    sample.set(Calendar.SECOND, 58);
    FontMetrics fm = clockPanel.getFontMetrics(clockPanel.getFont());
    return fm.stringWidth(formatTime(getDigitalPattern(), sample)) + DIGITAL_INSET * 2;
  }

  public int getDigitalHeight() {
    FontMetrics fm = clockPanel.getFontMetrics(clockPanel.getFont());
    return fm.getHeight() + DIGITAL_INSET * 2;
  }

  /**
   * The digital text: 24 hour, or 12 hour with the AM/PM mark when it is drawn.
   */
  private String getDigitalPattern() {
    String seconds = editSeconds ? ":ss" : "";
    if (use24Hour) {
      return "HH:mm" + seconds;
    }
    return "h:mm" + seconds + (drawAMPM ? " a" : "");
  }

  private static String formatTime(String pattern, GregorianCalendar time) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setTimeZone(time.getTimeZone());
    return format.format(time.getTime());
  }

  private String getSpinnerPattern() {
    String seconds = editSeconds ? ":ss" : "";
    return use24Hour ? "HH:mm" + seconds : "hh:mm" + seconds + " a";
  }

  private void updateSpinnerFormat() {
    JSpinner.DateEditor editor = new JSpinner.DateEditor(timeSpinner, getSpinnerPattern());
    editor.getFormat().setTimeZone(calendar.getTimeZone());
    timeSpinner.setEditor(editor);
    if (getFont() != null) {
      editor.getTextField().setFont(getFont());
    }
  }

  private void updateSpinner() {
    if (timeSpinner == null) {
      return;
    }
    updatingSpinner = true;
    try {
      timeSpinner.setValue(calendar.getTime());
    } finally {
      updatingSpinner = false;
    }
  }

  /**
   * A time typed or spun by the user replaces the time of day of the selected date, when it lies
   * inside the minimum and maximum; otherwise the spinner goes back to the selected time.
   */
  private void spinnerChanged() {
    if (updatingSpinner) {
      return;
    }
    GregorianCalendar edited = new GregorianCalendar(calendar.getTimeZone());
    edited.setTime((Date) timeSpinner.getValue());
    GregorianCalendar newCal = (GregorianCalendar) calendar.clone();
    newCal.set(Calendar.HOUR_OF_DAY, edited.get(Calendar.HOUR_OF_DAY));
    newCal.set(Calendar.MINUTE, edited.get(Calendar.MINUTE));
    newCal.set(Calendar.SECOND, editSeconds ? edited.get(Calendar.SECOND) : 0);
    if (checkDate(newCal)) {
      setCalendarDate(newCal, true);
    } else {
      updateSpinner();
    }
  }

  /**
   * The clock face and the digital text.
   */
  private class ClockPanel extends JPanel {
    private static final int ANALOG_SIZE = 120;
    private static final int PAD = 4;

    ClockPanel() {
      setOpaque(true);
    }

    public Dimension getPreferredSize() {
      if (isPreferredSizeSet()) {
        return super.getPreferredSize();
      }
      int width = 0;
      int height = 0;
      if (displayAnalog) {
        width = ANALOG_SIZE;
        height = ANALOG_SIZE;
      }
      if (displayDigital) {
        width = Math.max(width, getDigitalWidth());
        height += getDigitalHeight();
      }
      return new Dimension(width, height);
    }

    protected void paintComponent(Graphics g) {
      Graphics2D g2d = (Graphics2D) g.create();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      int width = getWidth();
      int height = getHeight();

      Color bgColor = LAFSettings.getPanelBgColor();
      if (lighterBackground) {
        bgColor = LAFTheme.blendColor(bgColor, Color.WHITE, .6, .4);
      }
      g2d.setColor(bgColor);
      g2d.fillRect(0, 0, width, height);
      if (!flatLighting && height > 0) {
        g2d.setPaint(new LinearGradientPaint(0, 0, 0, height, overFractions, overColors));
        g2d.fillRect(0, 0, width, height);
      }

      GregorianCalendar time = getCalendarDate();
      int digitalHeight = displayDigital ? getDigitalHeight() : 0;
      if (displayAnalog) {
        int faceHeight = height - digitalHeight;
        int size = Math.min(width, faceHeight) - PAD * 2;
        if (size > 10) {
          paintAnalog(g2d, (width - size) / 2, (faceHeight - size) / 2, size, time);
        }
      }
      if (displayDigital) {
        String text = formatTime(getDigitalPattern(), time);
        g2d.setFont(getFont());
        FontMetrics fm = g2d.getFontMetrics();
        int x = (width - fm.stringWidth(text)) / 2;
        int top = displayAnalog ? height - digitalHeight : (height - digitalHeight) / 2;
        int y = top + DIGITAL_INSET + fm.getAscent();
        paintText(g2d, text, x, y);
      }
      g2d.dispose();
    }

    private void paintText(Graphics2D g2d, String text, int x, int y) {
      if (isEnabled()) {
        g2d.setColor(LAFSettings.getLabelFgColor());
        g2d.drawString(text, x, y);
      } else {
        // The disabled text sits on a white copy one pixel down and right, for an embossed look.
        g2d.setColor(Color.WHITE);
        g2d.drawString(text, x + 1, y + 1);
        g2d.setColor(LAFSettings.getLabelFgColorDisabled());
        g2d.drawString(text, x, y);
      }
    }

    private void paintAnalog(Graphics2D g2d, int x, int y, int size, GregorianCalendar time) {
      double cx = x + size / 2.0;
      double cy = y + size / 2.0;
      double radius = size / 2.0;
      double bezel = Math.max(2.0, size / 18.0);

      // Bezel: lit from lightAngle, dark on the far side; a flat bezel is one colour.
      Ellipse2D outer = new Ellipse2D.Double(x, y, size, size);
      if (flatLighting) {
        g2d.setColor(ColoredButtonUtil.black100);
      } else {
        double angle = Math.toRadians(lightAngle);
        Point2D lit = new Point2D.Double(cx + Math.cos(angle) * radius, cy - Math.sin(angle) * radius);
        Point2D dark = new Point2D.Double(cx - Math.cos(angle) * radius, cy + Math.sin(angle) * radius);
        if (lit.distance(dark) < 1) {
          dark = new Point2D.Double(cx, cy + radius);
        }
        g2d.setPaint(new LinearGradientPaint(lit, dark, new float[] {0f, 1f},
            new Color[] {new Color(235, 235, 235), new Color(70, 70, 70)}));
      }
      g2d.fill(outer);

      // Face
      Color faceColor = lighterBackground ? Color.WHITE : LAFSettings.getPanelBgColor();
      if (!isEnabled()) {
        faceColor = LAFTheme.blendColor(faceColor, Color.LIGHT_GRAY, .5, .5);
      }
      Ellipse2D face = new Ellipse2D.Double(x + bezel, y + bezel, size - bezel * 2, size - bezel * 2);
      g2d.setColor(faceColor);
      g2d.fill(face);
      double faceRadius = radius - bezel;

      Color ink = isEnabled() ? Color.BLACK : Color.GRAY;
      g2d.setColor(ink);
      // Minute ticks, with longer and thicker ones at the hours.
      for (int i = 0; i < 60; i++) {
        boolean hour = (i % 5) == 0;
        double a = Math.toRadians(i * 6);
        double outerR = faceRadius - 2;
        double innerR = outerR - (hour ? faceRadius / 8 : faceRadius / 20);
        g2d.setStroke(new BasicStroke(hour ? Math.max(1.5f, size / 60f) : 1f));
        g2d.draw(new Line2D.Double(cx + Math.sin(a) * innerR, cy - Math.cos(a) * innerR,
            cx + Math.sin(a) * outerR, cy - Math.cos(a) * outerR));
      }

      Font font = getFont().deriveFont(Math.max(7f, size / 10f));
      g2d.setFont(font);
      FontMetrics fm = g2d.getFontMetrics();
      if (drawHourNumbers) {
        double numberR = faceRadius - faceRadius / 8 - fm.getHeight() * 0.6;
        for (int h = 1; h <= 12; h++) {
          double a = Math.toRadians(h * 30);
          String s = String.valueOf(h);
          float sx = (float) (cx + Math.sin(a) * numberR - fm.stringWidth(s) / 2.0);
          float sy = (float) (cy - Math.cos(a) * numberR + (fm.getAscent() - fm.getDescent()) / 2.0);
          g2d.drawString(s, sx, sy);
        }
      }
      if (drawAMPM) {
        String ampm = time.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        g2d.drawString(ampm, (float) (cx - fm.stringWidth(ampm) / 2.0), (float) (cy + faceRadius / 2.0));
      }

      // Hands; a running clock moves its second hand smoothly.
      double seconds = time.get(Calendar.SECOND) + (now ? time.get(Calendar.MILLISECOND) / 1000.0 : 0);
      double minutes = time.get(Calendar.MINUTE) + seconds / 60.0;
      double hours = time.get(Calendar.HOUR) + minutes / 60.0;
      paintHand(g2d, cx, cy, hours * 30, faceRadius * 0.5, Math.max(2.5f, size / 30f), ink);
      paintHand(g2d, cx, cy, minutes * 6, faceRadius * 0.75, Math.max(2f, size / 45f), ink);
      if (editSeconds) {
        paintHand(g2d, cx, cy, seconds * 6, faceRadius * 0.85, 1f, isEnabled() ? Color.RED : Color.GRAY);
      }
      double dot = Math.max(3, size / 25.0);
      g2d.setColor(ink);
      g2d.fill(new Ellipse2D.Double(cx - dot / 2, cy - dot / 2, dot, dot));
    }

    private void paintHand(Graphics2D g2d, double cx, double cy, double degrees, double length, float width, Color color) {
      double a = Math.toRadians(degrees);
      g2d.setColor(color);
      g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g2d.draw(new Line2D.Double(cx, cy, cx + Math.sin(a) * length, cy - Math.cos(a) * length));
    }
  }
}
