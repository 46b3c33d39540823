package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of the date and time pickers (NCalendarComponent, NTimeComponent and
 * LMECalendarRowComponent). It holds the selected date, the optional minimum and maximum dates,
 * the title bar that sits above the picker, and the listeners told of a changed date.
 */
public abstract class NDateTimeComponent extends JComponent {

  protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(),
      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * Gradient laid over the picker's background: a light sheen at the top that fades out, and a
   * faint shadow toward the bottom edge.
   */
  protected static final float[] overFractions = {0.0f, 0.4f, 0.9f, 1.0f};
  protected static final Color[] overColors =
    {ColoredButtonUtil.white100, ColoredButtonUtil.white0, ColoredButtonUtil.black0, ColoredButtonUtil.black20};

  /** The selected date; subclasses replace it with a copy of each accepted date. */
  protected GregorianCalendar calendar;
  /** Earliest selectable date, or null for no lower bound. */
  protected GregorianCalendar minCalendar = null;
  /** Latest selectable date, or null for no upper bound. */
  protected GregorianCalendar maxCalendar = null;
  /** The bar above the picker that subclasses fill with their buttons. */
  protected LAFToolbarPanel titlePanel = new LAFToolbarPanel();

  private final CopyOnWriteArrayList<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();

  public NDateTimeComponent(GregorianCalendar cal) {
    calendar = (cal == null) ? null : (GregorianCalendar) cal.clone();
  }

  public void addDateChangeListener(ChangeListener listener) {
    changeListeners.addIfAbsent(listener);
  }

  /**
   * Each listener gets an event whose source is the new date.
   */
  public void notifyDateChangedListeners(GregorianCalendar cal) {
    fireDateChanged(new ChangeEvent(cal));
  }

  protected void fireDateChanged(ChangeEvent event) {
    for (ChangeListener listener : changeListeners) {
      listener.stateChanged(event);
    }
  }

  public GregorianCalendar getCalendarDate() {
    return calendar;
  }

  /**
   * A copy of the selected date, which the caller may change freely.
   */
  public GregorianCalendar getGC() {
    GregorianCalendar cal = getCalendarDate();
    return (cal == null) ? null : (GregorianCalendar) cal.clone();
  }

  public Date getSelectedDate() {
    GregorianCalendar cal = getCalendarDate();
    return (cal == null) ? null : cal.getTime();
  }

  /**
   * Selects the date and tells the listeners.
   */
  public void setCalendarDate(GregorianCalendar cal) {
    setCalendarDate(cal, true);
  }

  public abstract void setCalendarDate(GregorianCalendar cal, boolean notify);

  public void setMinimumCalendar(GregorianCalendar minCal) {
    minCalendar = (minCal == null) ? null : (GregorianCalendar) minCal.clone();
  }

  public void setMaximumCalendar(GregorianCalendar maxCal) {
    maxCalendar = (maxCal == null) ? null : (GregorianCalendar) maxCal.clone();
  }

  /**
   * True when the date lies inside the minimum and maximum, bounds included.
   */
  protected boolean checkDate(GregorianCalendar cal) {
    return checkDate(cal.getTimeInMillis());
  }

  protected boolean checkDate(long millis) {
    if (minCalendar != null && millis < minCalendar.getTimeInMillis()) {
      return false;
    }
    if (maxCalendar != null && millis > maxCalendar.getTimeInMillis()) {
      return false;
    }
    return true;
  }

  /**
   * Checks the given day of the given year at the current time of day; a day of year outside the
   * year falls into the neighbouring year.
   */
  protected boolean checkDate(int year, int dayOfYear) {
    GregorianCalendar testCal = new GregorianCalendar();
    testCal.set(GregorianCalendar.YEAR, year);
    testCal.set(GregorianCalendar.DAY_OF_YEAR, dayOfYear);
    return checkDate(testCal.getTimeInMillis());
  }
}
