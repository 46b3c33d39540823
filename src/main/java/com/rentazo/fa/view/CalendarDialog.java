/*
 * Shows a modal dialog for picking a date, a time of day, or both, built from an
 * NCalendarComponent and/or an NTimeComponent that share one starting GregorianCalendar. The main
 * constructor stores a clone of the given calendar, creates only the requested components, and
 * adds OK and Cancel buttons. OK, Cancel and a double-click record a button action and hide the
 * dialog, so a caller blocked in setVisible(true) resumes and then reads getButtonAction and
 * getGC. Change events from either component are passed on to listeners registered with
 * addDateChangeListener. Lock modes turn one lock calendar into minimum and/or maximum bounds that
 * are pushed to both components.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Generic Calendar Dialogue Panel that can optionally be replicated at varying levels
 * in contexts requiring date and/ or time selection.
 * 
 */
public class CalendarDialog
        extends NiDialog
        implements ActionListener, ChangeListener {

  // day locking constants
  public final static int CAL_LOCK_FORWARD = 1;
  /**
   * Per setLockMode, FORWARD makes the lock calendar the maximum, BACKWARD makes it the minimum,
   * BOTH makes it both bounds, and NONE clears both bounds.
   */
  public final static int CAL_LOCK_BACKWARD = 2;
  public final static int CAL_LOCK_BOTH = 3;
  public final static int CAL_LOCK_NONE = 0;
  
  /** Current day locking mode, one of the CAL_LOCK_* constants. */
  protected int lockMode = CAL_LOCK_NONE;
  
  /**
   * Stays NONE until OK, Cancel or a double-click. Closing the window does not change it, so
   * callers should treat NONE as a dismissal.
   */
  public static final int BUTTON_ACTION_NONE = -1;
  private int buttonAction = BUTTON_ACTION_NONE;
  public static final int BUTTON_ACTION_CANCEL = 0;
  public static final int BUTTON_ACTION_OK = 1;

  /**
   * Loaded once when the class initialises, so the button labels and titles below are fixed for
   * the life of the JVM.
   */
  protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(),IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  protected static final String OK_STRING = stringBundle.getString("OK_Str");
  /**
   * Public so that subclasses and tests can reach the buttons; setComponentNames gives them stable
   * names.
   */
  public JButton jbOk = new JButton(OK_STRING);
  protected static final String CANCEL_STRING = stringBundle.getString("Cancel_Str");
  public JButton jbCancel = new JButton(CANCEL_STRING);

  private static final long serialVersionUID = 888072701461849159L;
  private static final String DIALOG_TITLE = stringBundle.getString("CalendarDialogTitle");
  private static final String TIME_ONLY_TITLE = stringBundle.getString("TimeDialogTitle");
  /**
   * Kept in registration order with no duplicate check, so a listener added twice is notified
   * twice per change.
   */
  protected final ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
  /**
   * Stays null when the dialog was built without a calendar; every method checks for null before
   * using it.
   */
  public NCalendarComponent calendarPanel;
  /**
   * Stays null unless time was requested or the calendar was hidden.
   */
  public NTimeComponent timePanel;

  /**
   * Holds a clone of the last non-null date passed to setCalendarDate; the components are
   * constructed from this instance.
   */
  protected GregorianCalendar calendar;
  /**
   * minCalendar and maxCalendar are private clones, while lockCal keeps the caller's own object.
   */
  protected GregorianCalendar minCalendar = null;
  protected GregorianCalendar maxCalendar = null;
  protected GregorianCalendar lockCal = null;

  
  /** Guarantees that dispose is only called once by concurrent threads.  */
  private AtomicBoolean isDisposed = new AtomicBoolean(false);

  
  /**
   * Calendar-only dialog with no parent; after construction, placement is handed to
   * setDefaultLocation instead of the (0,0) point.
   */
  public CalendarDialog() {
    this(null, new NCalendar(), new Point(0, 0));
    setDefaultLocation(null);
  }

  /**
   * Calendar-only dialog that starts at a new NCalendar and is placed at the given point.
   */
  public CalendarDialog(Container parent, Point point) {
    this(parent, new NCalendar(), point);
  }

  /**
   * Calendar-only dialog; setDefaultLocation replaces the (0,0) position using the parent.
   */
  public CalendarDialog(Container parent) {
    this(parent, new NCalendar(), new Point(0, 0), true, false, false);
    setDefaultLocation(parent);
  }

  public CalendarDialog(Container parent, GregorianCalendar gc, Point point) {
    // Builds up a dialog with the calendar only
    this(parent, gc, point, true, false, false);
  }

  /**
   * When showCalendar is false, a time panel is still built, so the dialog always holds at least
   * one component.
   */
  public CalendarDialog(Container parent, GregorianCalendar gc, Point point,
                        boolean showCalendar, boolean showTime,
                        boolean showSeconds) {
    // Modal, so setVisible(true) blocks the caller until close() hides the dialog.
    super(parent, DIALOG_TITLE, true);
    if (!showCalendar) {
      setTitle(TIME_ONLY_TITLE);
    }

    // Must run before the panels are created: at this point setCalendarDate only clones gc into
    // calendar, and both components are then built from that clone.
    initComponents(gc);

    JPanel compPanel = new JPanel();
    compPanel.setLayout(new BorderLayout());

    if (showCalendar) {
      calendarPanel = new NCalendarComponent(this, calendar);
      calendarPanel.addDateChangeListener(this);
      compPanel.add(calendarPanel, BorderLayout.WEST);
    }
    // Example: showCalendar=false and showTime=false still builds a time panel, with its toolbar
    // hidden and the "time only" title.
    if (showTime || !showCalendar) {
      timePanel = new NTimeComponent(calendar);
      timePanel.addDateChangeListener(this);
      timePanel.setEditSeconds(showSeconds);
      compPanel.add(timePanel, BorderLayout.EAST);
      if (!showCalendar) {
        timePanel.setToolbarVisible(false);
      }
    }

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(compPanel, BorderLayout.CENTER);

    jbOk.addActionListener(this);
    jbCancel.addActionListener(this);
    JPanel jpButtons = initButtonPanel(jbOk, jbCancel, showCalendar, showTime);
    getContentPane().add(jpButtons, BorderLayout.SOUTH);

    if (timePanel != null && calendarPanel == null) {
      timePanel.setToolbarVisible(false);
    }

    // Closing the window hides the dialog and cleans up the components but leaves buttonAction
    // unchanged.
    addWindowListener(new WindowAdapter() {
      /**
       * Invoked when a window is in the process of being closed. The close operation can be
       * overridden at this point.
       */
      public void windowClosing(WindowEvent we) {
        close();
      }
    });

    // pack() must come first because setLocation clamps the position using the packed size from
    // getBounds.
    pack();
    setLocation(point);
  }

  /**
   * Without a custom left component, XYLayout percentage constraints place the buttons: with both
   * calendar and time they take the right half at 25% width each, otherwise each fills half. With
   * a custom component, a FormLayout puts it at the left, then a growing gap, then two buttons at
   * least 35dlu wide.
   */
  @SuppressWarnings("deprecation")
  protected JPanel initButtonPanel(JButton okButton,
                                   JButton cancelButton,
                                   boolean showCalendar, boolean showTime) {

    JPanel buttonPanel = null;
    final JComponent leftCustom = getCustomLeftButtonPanel();
    if (leftCustom == null) {
      final JPanel jpButtons = new LAFButtonbarPanel(new XYLayout());
      if (showCalendar && showTime) {
        jpButtons.add("50% 0 25% 100%", okButton);
        jpButtons.add("75% 0 25% 100%", cancelButton);
      } else {
        jpButtons.add("0 0 50% 100%", okButton);
        jpButtons.add("50% 0 50% 100%", cancelButton);
      }
      buttonPanel = jpButtons;
    } else {
      final JPanel panel = new LAFButtonbarPanel(new FormLayout("3dlu, " // panel start pad
                                                                + "default, " // as large as needed for the left element
                                                                + "5dlu:grow, " // grow space between left and right elements
                                                                + "fill:[35dlu,default], " // size of an okButton
                                                                + "5dlu, fill:[35dlu,default], " // ditto for the second button
                                                                + "3dlu", // panel end pad
                                                                "2dlu, center:default, 1dlu")); // vertical padding
      panel.add(leftCustom, "2,2"); // the left element, aligned left
      panel.add(okButton, "4,2"); // the first button, aligned center
      panel.add(cancelButton, "6,2"); // the second button, aligned center
      buttonPanel = panel;
    }
    return buttonPanel;
  }

  /**
   * The sub-classes can re-define this method if they have some special requirement: for
   * example, adding a button into the left part of the panel. The standard version returns
   * null, for the particular sub-class to show nothing in the bottom left part.
   */
  protected JComponent getCustomLeftButtonPanel() {
    return null;
  }

  /**
   * Dispatches by source identity, so only these two button instances trigger an action.
   */
  public void actionPerformed(ActionEvent e) {
    final Object source = e.getSource();

    if (source == jbCancel) {
      jbCancelActionPerformed(e);
    } else if (source == jbOk) {
      jbOkActionPerformed(e);
    }

  } // actionPerformed

  public void addDateChangeListener(ChangeListener listener) {
    changeListeners.add(listener);
  }

  /**
   * compareAndSet lets only the first caller, from any thread, reach super.dispose(); later calls
   * do nothing.
   */
  public void dispose() {
    if (this.isDisposed.compareAndSet(false, true)) {
      super.dispose();
    }
  }

  /**
   * Hides the dialog without disposing it, so the dialog can be shown again; each present
   * component releases its resources through cleanup().
   */
  private void close() {
    setVisible(false);
    if (calendarPanel != null) {
      calendarPanel.cleanup();
    }
    if (timePanel != null) {
      timePanel.cleanup();
    }
  } // close

  /**
   * Demo that opens a frame and a dialog with calendar, time and seconds, then adds Edit and
   * Enabled checkboxes to the time toolbar. It blocks on the modal dialog and prints the chosen
   * date-time only if OK was pressed.
   */
  private static void createAndShowGUI() {
    // Create and set up the window.
    final JFrame frame = new JFrame();
    frame.setBounds(100, 100, 500, 400);
    frame.setVisible(true);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    final GregorianCalendar minCal = new GregorianCalendar();
    minCal.roll(Calendar.WEEK_OF_YEAR, -6);

    final CalendarDialog dialog = new CalendarDialog(frame, // parent
                                                     new GregorianCalendar(),// calendar date
                                                     new Point(20, 20),
                                                     true,          // show calendar
                                                     true,           // show time
                                                     true);           //show seconds

    final NCalendarComponent calComp = dialog.getCalendarComponent();
    if (calComp != null) {
      calComp.setHighlightColor(ViewDefaults.getHilightBackgroundColor());
      calComp.setWeekEndsValid(true);
    }

    final NTimeComponent timeComp = dialog.getTimeComponent();
    if (timeComp != null) {
      timeComp.setLightAngle(75);
      
                  
      final JCheckBox edit = new JCheckBox("Edit");
      edit.setSelected(true);
      edit.setOpaque(false);
      edit.setBorder(new EmptyBorder(0,0,0,0));
      // Toggles whether the time component accepts edits while the dialog is open.
      edit.addActionListener(e -> timeComp.setEditable(edit.isSelected()));
      timeComp.getToolbar().add(edit);
      
      final JCheckBox enable = new JCheckBox("Enabled");
      enable.setSelected(true);
      enable.setOpaque(false);
      enable.setBorder(new EmptyBorder(0,0,0,0));
      // Goes through the override below, which only enables or disables the components.
      enable.addActionListener(e -> dialog.setEnabled(enable.isSelected()));
      timeComp.getToolbar().add(enable);
      
    }

    dialog.setVisible(true);
    // Reached only after the modal dialog has been hidden.
    if (dialog.getButtonAction() == BUTTON_ACTION_OK) {
      StringOut.println(DateFormat.getDateTimeInstance().format(dialog.getGC().getTime()));
    }
  } // createAndShowGUI

  public int getButtonAction() {
    return buttonAction;
  }

  public NCalendarComponent getCalendarComponent() {
    return calendarPanel;
  }

  /**
   * Starts from a new calendar set to the current time, then copies the calendar panel's date when
   * that panel exists. When there is a time panel, its hour and minute are laid over that date,
   * and its second too when seconds are editable, otherwise the second becomes 0. Example: 5 March
   * plus 14:30:45 with seconds off gives 5 March 14:30:00. In a time-only dialog the date part
   * comes from today, and milliseconds are never reset.
   */
  public GregorianCalendar getGC() {
    GregorianCalendar returnCal = new GregorianCalendar();
    if (calendarPanel != null) {
      returnCal = (GregorianCalendar) calendarPanel.getCalendarDate().clone();
    }
    if (timePanel != null) {
      if (returnCal == null) {
        returnCal = (GregorianCalendar) timePanel.getCalendarDate().clone();
      } else {
        GregorianCalendar timeCal = (GregorianCalendar) timePanel.getCalendarDate().clone();
        returnCal.set(Calendar.HOUR_OF_DAY,
                      timeCal.get(Calendar.HOUR_OF_DAY));
        returnCal.set(Calendar.MINUTE,
                      timeCal.get(Calendar.MINUTE));
        if (timePanel.getEditSeconds()) {
          returnCal.set(Calendar.SECOND,
                        timeCal.get(Calendar.SECOND));
        } else {
          returnCal.set(Calendar.SECOND, 0);
        }
      }
    }
    return returnCal;
  }

  public GregorianCalendar getLockCalendar() {
    return lockCal;
  }

  /**
   * Same merged value as getGC, as a Date.
   */
  public Date getSelectedDate() {
    return getGC().getTime();
  }

  public NTimeComponent getTimeComponent() {
    return timePanel;
  }

  /**
   * Stores the starting date and names the buttons for tests.
   */
  public void initComponents(GregorianCalendar cal) {
    setCalendarDate(cal);

    // Assign names for JUnit Tests
    setComponentNames();
  } // initComponents

  /**
   * Method to determine if the date selected in the time component is at (or electronically
   * close to) NOW determines if the user intends the date time selected to be NOW
   * 
   * @return true if both the time and the calendar component report NOW
   */
  public boolean isNow() {
    // False whenever there is no time panel; the calendar panel is asked only after the time panel
    // reports now.
    boolean now = false;
    if (timePanel != null) {
      now = timePanel.isNow();
    }
    if (now && calendarPanel != null) {
      now = calendarPanel.isNow();
    }
    return now;
  }

  public void jbCancelActionPerformed(ActionEvent e) {
    buttonAction = BUTTON_ACTION_CANCEL;
    close();
  }

  public void jbOkActionPerformed(ActionEvent e) {
    buttonAction = BUTTON_ACTION_OK;
    close();
  }

  /**
   * Stores the caller's calendar object, and setLockMode pushes it to the components as a minimum
   * and/or maximum.
   */
  public void lockCalendar(GregorianCalendar cal, int mode) {
    lockCal = cal;
    setLockMode(mode);
  }

  /**
   * Defaults to BACKWARD, which makes cal the earliest selectable value.
   */
  public void lockCalendar(GregorianCalendar cal) {
    lockCal = cal;
    lockCalendar(cal, CAL_LOCK_BACKWARD);
  }

  public static void main(String[] args) {
    // set the look and feel
    try {
      // If this look and feel cannot be loaded, the exception is swallowed and the default stays
      // in place.
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    } catch (Exception e) {
      // keep the default look and feel
    }

    //Schedule a job for the event-dispatching thread:
    javax.swing.SwingUtilities.invokeLater(() -> createAndShowGUI());
  } // main

  /**
   * Each listener gets its own ChangeEvent whose source is the calendar, not the dialog.
   */
  public void notifyDateChangedListeners(GregorianCalendar cal) {
    for (final ChangeListener changeListener : changeListeners) {
      changeListener.stateChanged(new ChangeEvent(cal));
    }
  }

  /**
   * A double-click in a component counts the same as pressing OK.
   */
  public void notifyDoubleClick() {
    buttonAction = BUTTON_ACTION_OK;
    close();
  }

  /**
   * Passes the colour on so the components match the dialog.
   */
  public void setBackground(Color bg) {
    super.setBackground(bg);
    if (calendarPanel != null) {
      calendarPanel.setBackground(bg);
    }
    if (timePanel != null) {
      timePanel.setBackground(bg);
    }
  }

  /**
   * Set one of the calendar components manually.
   * 
   * @param component The calendar component to be changed.
   * @param value The value to set the component to
   */
  public void setCalendarComponent(int component, int value) {
    // Works on the merged value from getGC, so the other fields keep what is shown now. Example:
    // (Calendar.HOUR_OF_DAY, 9) keeps the date and the minutes and sets the hour to 9. A lenient
    // GregorianCalendar rolls values that are out of range into the next larger field.
    GregorianCalendar newCal = (GregorianCalendar) getGC().clone();
    newCal.set(component, value);
    setCalendarDate(newCal);
  }

  /**
   * The clone is stored in calendar even when a component rejects the date; the components are
   * updated only when all checks pass. The time check is skipped while the time panel is in
   * all-of-today mode. A null date clears calendar but leaves the components unchanged.
   */
  public void setCalendarDate(GregorianCalendar gc) {
    if (gc != null) {
      calendar = (GregorianCalendar) gc.clone();
      boolean valid = true;
      if (calendarPanel != null) {
        valid = calendarPanel.checkDate(gc);
      }
      if (valid && timePanel != null) {
        valid = timePanel.isAllOfToday() || timePanel.checkDate(gc);
      }
      if (calendarPanel != null && valid) {
        calendarPanel.setCalendarDate(gc);
      }
      if (timePanel != null && valid) {
        timePanel.setCalendarDate(gc);
      }
    } else {
      calendar = null;
    }
  }

  /**
   * Stable names that tests can use to find the buttons.
   */
  private void setComponentNames() {
    jbOk.setName("button." + "ok");
    jbCancel.setName("button." + "cancel");
  }

  public void setDate(GregorianCalendar gc) {
    setCalendarDate(gc);
  }

  /**
   * Only forwards the state to the present components; the OK and Cancel buttons are left as they
   * are.
   */
  public void setEnabled(boolean enable) {
    if (calendarPanel != null) {
      calendarPanel.setEnabled(enable);
    }
    if (timePanel != null) {
      timePanel.setEnabled(enable);
    }
  }

  /**
   * Keeps the dialog at least about 10 px inside the usable screen area that contains the point.
   * Example: with a screen at x=0 and width 1920 and a dialog 400 wide, x=1700 gives 1700+10+400 >
   * 1920, so placeX=1920-15-400=1505; x=5 gives placeX=10.
   */
  public void setLocation(Point point) {
    Rectangle rect = getBounds();
    final Rectangle screen = ILFrame.getScreenBoundsUseable(point.x, point.y);
    int placeX = point.x;
    int placeY = point.y;
    if ((point.x - 10) < screen.x) {
      placeX = screen.x + 10;
    } else if (point.x + 10 + rect.width > screen.x + screen.width) {
      placeX = (screen.x + screen.width) - 15 - rect.width;
    }

    if ((point.y - 10) < screen.y) {
      placeY = screen.y + 10;
    } else if (point.y + 10 + rect.height > screen.y + screen.height) {
      placeY = (screen.y + screen.height) - 15 - rect.height;
    }

    setBounds(placeX,
              placeY,
              rect.width,
              rect.height);
  } // setLocation

  /**
   * An unknown mode is stored in lockMode but leaves the current bounds untouched.
   */
  public void setLockMode(int mode) {
    lockMode = mode;
    switch (lockMode) {
      case CAL_LOCK_NONE:
        setMinimumCalendar(null);
        setMaximumCalendar(null);
        break;
      case CAL_LOCK_FORWARD:
        setMinimumCalendar(null);
        setMaximumCalendar(lockCal);
        break;
      case CAL_LOCK_BACKWARD:
        setMinimumCalendar(lockCal);
        setMaximumCalendar(null);
        break;
      case CAL_LOCK_BOTH:
        setMinimumCalendar(lockCal);
        setMaximumCalendar(lockCal);
        break;
      default:
        break;
    }
  }

  /**
   * Each component receives the caller's object, while the dialog keeps its own clone; null
   * removes the upper bound everywhere.
   */
  public void setMaximumCalendar(GregorianCalendar maxCal) {
    if (calendarPanel != null) {
      calendarPanel.setMaximumCalendar(maxCal);
    }
    if (timePanel != null) {
      timePanel.setMaximumCalendar(maxCal);
    }
    if (maxCal != null) {
      maxCalendar = (GregorianCalendar) maxCal.clone();
    } else {
      maxCalendar = null;
    }
  }

  /**
   * Same pattern as the maximum: the components get the caller's object and the field keeps a
   * clone.
   */
  public void setMinimumCalendar(GregorianCalendar minCal) {
    if (calendarPanel != null) {
      calendarPanel.setMinimumCalendar(minCal);
    }
    if (timePanel != null) {
      timePanel.setMinimumCalendar(minCal);
    }
    if (minCal != null) {
      minCalendar = (GregorianCalendar) minCal.clone();
    } else {
      minCalendar = null;
    }
  }

  /**
   * Has an effect only when there is a time panel; a calendar-only dialog ignores it.
   */
  public void setNow(boolean now) {
    if (timePanel != null) {
      timePanel.setNow(now);
    }
  }

  public void setWeekEndsValid(boolean valid) {
    if (calendarPanel != null) {
      calendarPanel.setWeekEndsValid(valid);
    }
  }

  /**
   * A time-component event is turned into that component's current date; a calendar used as the
   * source is forwarded as it is; any other source is ignored.
   */
  public void stateChanged(ChangeEvent e) {
    if (e.getSource() instanceof NTimeComponent) {
      final NTimeComponent timeComp = (NTimeComponent) e.getSource();
      notifyDateChangedListeners(timeComp.getCalendarDate());
    } else if (e.getSource() instanceof GregorianCalendar) {
      notifyDateChangedListeners((GregorianCalendar) e.getSource());
    }
  }

}
