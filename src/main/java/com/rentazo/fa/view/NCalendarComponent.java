/*
 * A Swing month-calendar picker: a title row holds back, today and forward buttons and a label
 * with the selected date, above a grid of weekday headers and six week rows. Button presses and
 * grid clicks all end in setCalendarDate, which screens the new date through the checkDate
 * overrides (inherited limits plus an optional weekend ban), stores a clone, relabels and hands
 * the old and new dates to the inner grid panel. That panel renders the month into a cached image
 * and, when the month changes, slides the old image out and the new one in on a timing-framework
 * Animator. The constructor must run initComponents before setFont, because setFont writes to the
 * label and grid it creates.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.resources.ArrowsBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;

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
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;

/**
 * Date picker built on NDateTimeComponent, which supplies the calendar, minCalendar, maxCalendar,
 * titlePanel and the base date checks used here; it listens to its own three title buttons.
 */
public class NCalendarComponent extends NDateTimeComponent implements ActionListener{
  protected static final String ROLL_BACK_ONE_MONTH_STRING =
    stringBundle.getString("CD_ROLL_BACK_MONTH");
  protected static final String ADVANCE_AHEAD_ONE_MONTH_STRING =
    stringBundle.getString("CD_ADVANCE_MONTH");
  protected static final String TODAY_STRING = stringBundle.getString("CD_TODAY");
  protected static final String SUNDAY_ABBR_STRING =
    stringBundle.getString("CD_ABBR_SUNDAY");
  protected static final String MONDAY_ABBR_STRING =
    stringBundle.getString("CD_ABBR_MONDAY");
  protected static final String TUESDAY_ABBR_STRING =
    stringBundle.getString("CD_ABBR_TUESDAY");
  protected static final String WEDNESDAY_ABBR_STRING =
    stringBundle.getString("CD_ABBR_WEDNESDAY");
  protected static final String THURSDAY_ABBR_STRING =
    stringBundle.getString("CD_ABBR_THUSDAY");
  protected static final String FRIDAY_ABBR_STRING =
    stringBundle.getString("CD_ABBR_FRIDAY");
  protected static final String SATURDAY_ABBR_STRING =
    stringBundle.getString("CD_ABBR_SATURDAY");


  /**
   * STATIC shows only the cached month image; the other two name the direction the new month
   * slides in during the animation.
   */
  private enum DrawState {STATIC, LEFT_TO_RIGHT, RIGHT_TO_LEFT}
  /**
   * Gradient stops for the vertical dividers in the header row, spread from y 0 to colHeight-1 in
   * paintMonth.
   */
  protected static final float[] lineFractions = {0.0f, 0.35f, 1.0f};
  protected static final Color[] lineColors  =
    {ColoredButtonUtil.black0, ColoredButtonUtil.black0, ColoredButtonUtil.black170};

  /**
   * When false, every checkDate overload rejects Saturdays and Sundays, and the month buttons
   * shift a weekend result onto a weekday.
   */
  protected boolean canSelectWeekend=true;
  private JLabel jlDateSelected;
  private NColoredButton jbMonthForward;
  private NColoredButton jbMonthBackward;
  private NColoredButton jbToday;
  private MonthPanel monthPanel;
  private Icon todayIcon;
  private Font italicFont = null;
  private Font boldFont = null;
  private Font boldItalicFont = null;
  private Font normalFont = null;
  /**
   * Default only; the main constructor replaces it with the preference colour from ViewDefaults.
   */
  private Color highlightColor=ColoredButtonUtil.white170;
  private Color disabledColor=ColoredButtonUtil.black100;
  /**
   * Set only by the two-argument constructor; when present it is told about double clicks on the
   * grid.
   */
  private CalendarDialog calendarDialog;
  
  public NCalendarComponent() {   
    this(new GregorianCalendar());
  }

  public NCalendarComponent(CalendarDialog calendarDialog, GregorianCalendar cal) {
    this(cal);
    this.calendarDialog = calendarDialog;
  } 
      
  /**
   * Order matters: initComponents creates the label and grid that setFont and setCalendarDate
   * write to.
   */
  public NCalendarComponent(GregorianCalendar cal) {
    super(cal);   
    initComponents();
    setFont(ViewDefaults.dialogFont);
    setHighlightColor(ViewDefaults.getHilightBackgroundColor());
    setCalendarDate(cal);
  }
 
  public void setBackground(Color bg) {
    super.setBackground(bg);
  }
 
  /**
   * Propagates to the grid and all three buttons so none of them reacts to input while disabled.
   */
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    monthPanel.setEnabled(enable);
    jbMonthForward.setEnabled(enable);
    jbMonthBackward.setEnabled(enable);
    jbToday.setEnabled(enable);
  }
  
  /**
   * Derives the four style variants once here; paintMonth picks one per cell instead of deriving
   * fonts on every paint.
   */
  public void setFont(Font font) {
    super.setFont(font);
    italicFont = font.deriveFont(Font.ITALIC);
    boldFont = font.deriveFont(Font.BOLD);
    boldItalicFont = font.deriveFont(Font.BOLD|Font.ITALIC);
    normalFont = font.deriveFont(Font.PLAIN);
    jlDateSelected.setFont(normalFont);
    monthPanel.setFont(normalFont);
  }
  
  public void cleanup() {
    monthPanel.cleanup();
  }
  
  public void setHighlightColor(Color highlightColor) {
    this.highlightColor = highlightColor;
  }
  
  public Color getHighlightColor() {
    return highlightColor;
  }
  
  public void setDisabledColor(Color disabledColor) {
    this.disabledColor = disabledColor;
  }
  
  public Color getDisabledColor() {
    return disabledColor;
  }
  
  /**
   * Returns the stored calendar itself, not a clone, so a caller that modifies it changes the
   * component's date without the checks or repaint in setCalendarDate.
   */
  public GregorianCalendar getCalendarDate() {
    return calendar;
  }
  
  public void setCalendarDate(GregorianCalendar cal, boolean notify) {
  	// Accepts the date when it is valid, when nothing is stored yet, or when old and new are
  	// equally invalid; only a move from a valid date to an invalid one is refused. Example:
  	// weekends disabled, current Friday, new Saturday gives true, false, false, so the method
  	// returns and no listener is notified.
  	if(checkDate(cal) || calendar == null || checkDate(calendar)==checkDate(cal)) {
  		// Both sides are cloned, so later changes to the caller's calendar do not reach the
  		// component, and the grid receives a snapshot of the previous date for choosing the slide
  		// direction.
  		GregorianCalendar oldCalendar = calendar == null ? null : (GregorianCalendar) calendar.clone();
  		calendar = (GregorianCalendar) cal.clone();
  		monthPanel.setCalenderDates(oldCalendar, calendar);
    	jlDateSelected.setText(DateFormat.getDateInstance().format(calendar.getTime()));
  		monthPanel.repaint();
  	} else return;
    // Listeners are only reached after an accepted change; the early return above skips this.
    if (notify) {
      notifyDateChangedListeners(calendar);
    }
  }

  public boolean isNow() {
    return isNow(calendar);
  }

  /**
   * Compares only year and day of year with the current moment, so any time on today's date
   * counts.
   */
  protected boolean isNow(GregorianCalendar cal) {
    GregorianCalendar now = new GregorianCalendar();
    return ((now.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
            && (now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)));
  }

  /**
   * The grid is forced to re-render only on an actual change, since the enabled look of weekend
   * cells depends on this flag.
   */
  public void setWeekEndsValid(boolean inCanSelectWeekend) {
  	boolean prev = canSelectWeekend;
  	canSelectWeekend = inCanSelectWeekend;
  	if(prev != inCanSelectWeekend) {
  		monthPanel.forceUpdate();
  	}
  }
  
  public boolean isWeekEndsValid() {
  	return canSelectWeekend;
  }
  
  /**
   * The bound is cloned and moved to midnight so the whole minimum day stays selectable whatever
   * time the caller passed.
   */
  public void setMinimumCalendar(GregorianCalendar minCal) {
    if (minCal != null) {
      minCalendar = (GregorianCalendar) minCal.clone();
      minCalendar.set(Calendar.HOUR_OF_DAY, 0);
      minCalendar.set(Calendar.MINUTE, 0);
      minCalendar.set(Calendar.SECOND, 0);
      minCalendar.set(Calendar.MILLISECOND, 0);
    }
    else {
      minCalendar = null;
    }
  }

  /**
   * Moved to 23:59:59.999 so every moment of the maximum day still compares as not after the
   * bound.
   */
  public void setMaximumCalendar(GregorianCalendar maxCal) {
    if (maxCal != null) {
      maxCalendar = (GregorianCalendar) maxCal.clone();
      maxCalendar.set(Calendar.HOUR_OF_DAY, 23);
      maxCalendar.set(Calendar.MINUTE, 59);
      maxCalendar.set(Calendar.SECOND, 59);
      maxCalendar.set(Calendar.MILLISECOND, 999);
    }
    else {
      maxCalendar = null;
    }
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == jbToday) {
      // Uses the current moment, so the stored time of day also becomes now.
      GregorianCalendar newCal = new GregorianCalendar();
      setCalendarDate(newCal);
    }
    else if (source == jbMonthBackward) {
      GregorianCalendar newCal = (GregorianCalendar) calendar.clone();
      int month = newCal.get(Calendar.MONTH);
      // roll on MONTH wraps within the year, so January rolls to December of the same year and the
      // year is rolled back separately: 20 Jan 2025 becomes 20 Dec 2024. roll also pins an
      // out-of-range day, so 31 Mar becomes the last day of February.
      if (month == Calendar.JANUARY) {
        newCal.roll(Calendar.MONTH, false);
        newCal.roll(Calendar.YEAR, false);
      }
      else {
        newCal.roll(Calendar.MONTH, false);
      }
      // Clamping applies only while the current date is valid and a minimum exists. Example:
      // minimum 10 Mar, current 20 Mar, one month back gives 20 Feb, which is earlier, so the day
      // of year and year of 10 Mar are copied in and the time of day is kept.
      if (calendar != null && checkDate(calendar) && minCalendar != null) {
        if (newCal.getTimeInMillis() < minCalendar.getTimeInMillis()) {
          newCal.set(Calendar.DAY_OF_YEAR, minCalendar.get(Calendar.DAY_OF_YEAR));
          newCal.set(Calendar.YEAR, minCalendar.get(Calendar.YEAR));
        }
      }
    	// Going backwards, a weekend in the second half of the month steps back to Friday and one
    	// in the first half steps on to Monday; roll keeps the day inside the same year.
    	if(!isWeekEndsValid()) {
    		int day = newCal.get(Calendar.DAY_OF_WEEK);
    		int dayOfMonth = newCal.get(Calendar.DAY_OF_MONTH);
    		if (dayOfMonth >= 15) {
    			if (day == Calendar.SATURDAY) {
            newCal.roll(Calendar.DAY_OF_YEAR, -1);
          }
    			else if(day == Calendar.SUNDAY) {
            newCal.roll(Calendar.DAY_OF_YEAR, -2);
          }
    		}
    		else {
        	if (day == Calendar.SATURDAY) {
            newCal.roll(Calendar.DAY_OF_YEAR, 2);
          }
        	else if(day == Calendar.SUNDAY) {
            newCal.roll(Calendar.DAY_OF_YEAR, 1);
          }
    		}
    	}
      setCalendarDate(newCal);
    }
    else if (source == jbMonthForward) {
      GregorianCalendar newCal = (GregorianCalendar) calendar.clone();
      int month = newCal.get(Calendar.MONTH);
      // Mirror of the backward case: December rolls to January of the same year and the year is
      // then rolled forward, so 15 Dec 2024 becomes 15 Jan 2025.
      if (month == Calendar.DECEMBER) {
        newCal.roll(Calendar.MONTH, true);
        newCal.roll(Calendar.YEAR, true);
      }
      else {
        newCal.roll(Calendar.MONTH, true);
      }
      // Same clamp as going back, against the maximum; a date past maxCalendar is pulled back to
      // its day of year and year.
      if (calendar != null && checkDate(calendar) && maxCalendar != null) {
        if (newCal.getTimeInMillis() > maxCalendar.getTimeInMillis()) {
          newCal.set(Calendar.DAY_OF_YEAR, maxCalendar.get(Calendar.DAY_OF_YEAR));
          newCal.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR));
        }
      }
    	// Here, with weekends disabled, a weekend date in the second half moves on to Monday and
    	// one in the first half moves back to Friday. add(DAY_OF_YEAR) carries into the adjacent year.
    	if(!isWeekEndsValid()) {
    		int day = newCal.get(Calendar.DAY_OF_WEEK);
    		int dayOfMonth = newCal.get(Calendar.DAY_OF_MONTH);
    		if (dayOfMonth >= 15) {
    			if (day == Calendar.SATURDAY) {
            newCal.add(Calendar.DAY_OF_YEAR, 2);
          }
    			else if(day == Calendar.SUNDAY) {
            newCal.add(Calendar.DAY_OF_YEAR, 1);
          }
    		}
    		else {
        	if (day == Calendar.SATURDAY) {
            newCal.add(Calendar.DAY_OF_YEAR, -1);
          }
        	else if(day == Calendar.SUNDAY) {
            newCal.add(Calendar.DAY_OF_YEAR, -2);
          }
    		}
    	}
      setCalendarDate(newCal);
    }
  }
  
  /**
   * Builds the title row and grid; the three buttons share a single border instance and all report
   * to actionPerformed.
   */
  protected void initComponents() {
    setLayout(new BorderLayout());
    ResourceHandler rhArrows = ResourceManager.getResourceHandler(ArrowsBundle.class.getName(),
                                                                  IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    ResourceHandler resourceHandler = ResourceManager.getResourceHandler(ImageBundle.class.getName(),
                                                                         IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    ToolbarColoredRoundBorder toolBorder = new ToolbarColoredRoundBorder();
    toolBorder.setBorderInsets(new Insets(1,1,1,1));
    jbMonthForward = UIResourceFactory.createColoredButton(rhArrows, "forward");   
    jbMonthForward.setMyBorder(toolBorder);
    jbMonthForward.setToolTipText(ADVANCE_AHEAD_ONE_MONTH_STRING);    
    jbMonthForward.addActionListener(this);

    jbMonthBackward = UIResourceFactory.createColoredButton(rhArrows, "rewind");   
    jbMonthBackward.setMyBorder(toolBorder);
    jbMonthBackward.setToolTipText(ROLL_BACK_ONE_MONTH_STRING);
    jbMonthBackward.addActionListener(this);

    // The today button is created with an empty resource key and gets its look from the TODAY SVG
    // icon at size 18; the same icon marks today's cell in the grid.
    URL url = resourceHandler.getResource("TODAY");
    todayIcon = ImageUtil.loadSVGIcon(url, 18);
    jbToday = UIResourceFactory.createColoredButton(resourceHandler, "");   
    jbToday.setMyBorder(toolBorder);
    jbToday.setToolTipText(TODAY_STRING);
    jbToday.addActionListener(this);
    jbToday.setIcon(todayIcon);
    // MigLayout with a pushx label, so the date text takes the spare width between the back button
    // and the today and forward buttons.
    titlePanel.setLayout(new MigLayout("insets 3 0 3 0", "center", "center"));
    titlePanel.add(jbMonthBackward);
    jlDateSelected = new JLabel();
    jlDateSelected.setFont(ViewDefaults.dialogFont);
    titlePanel.add(jlDateSelected, "pushx");
    titlePanel.add(jbToday);
    titlePanel.add(jbMonthForward);
    add(titlePanel, BorderLayout.NORTH);

    // The grid's inset feeds its column and row sizes, so it is set before the font, which
    // recomputes them.
    monthPanel = new MonthPanel();
    monthPanel.setInsetSize(2);
    monthPanel.setFont(ViewDefaults.dialogFont);
    monthPanel.setBackground(Color.WHITE);
    add(monthPanel, BorderLayout.CENTER);

    setComponentNames();
  }

  private void setComponentNames() {
    jbMonthForward.setName("button.calendar.month.forward");
    jbMonthBackward.setName("button.calendar.month.backward");
    jbToday.setName("button.calendar.month.today");
    jlDateSelected.setName("label.selected.date");
  }

  /**
   * Layers the weekend rule over the inherited check; the base result is kept when weekends are
   * allowed or the base already rejects.
   */
  protected boolean checkDate(GregorianCalendar cal) {
    boolean valid = super.checkDate(cal);
    if(valid && !isWeekEndsValid()) {
      int day  = cal.get(Calendar.DAY_OF_WEEK);
      if(day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
        valid = false;
      }
    }
    return valid;
  }

  protected boolean checkDate(long millis) {
    boolean valid = super.checkDate(millis);
    if(valid && !isWeekEndsValid()) {
      GregorianCalendar testCal = new GregorianCalendar();
      testCal.setTimeInMillis(millis);
      int day  = testCal.get(Calendar.DAY_OF_WEEK);
      if(day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
        valid = false;
      }
    }
    return valid;
  }

  /**
   * The test calendar starts as now, then takes the given year and day of year; a day number
   * outside the year rolls into a neighbouring year through GregorianCalendar's default leniency,
   * which the grid relies on for its leading and trailing days.
   */
  protected boolean checkDate(int year, int dayOfYear) {
    boolean valid = super.checkDate(year, dayOfYear);
    if(valid && !isWeekEndsValid()) {
      GregorianCalendar testCal = new GregorianCalendar();
      testCal.set(Calendar.YEAR, year);
      testCal.set(Calendar.DAY_OF_YEAR, dayOfYear);
      int day  = testCal.get(Calendar.DAY_OF_WEEK);
      if(day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
        valid = false;
      }
    }
    return valid;
  }
  
  /**
   * Grid of 7 columns by 7 rows: row 0 holds weekday headers and rows 1 to 6 hold 42 consecutive
   * days starting on the Sunday on or before the month's first day. Its rendering is cached in
   * currentImage and redrawn only when dirty, missing or resized.
   */
  private class MonthPanel extends JPanel implements TimingTarget {
    private static final int TOTAL_DAYS_OF_WEEKS = 7;
    private static final int TOTAL_WEEKS_OF_MONTH = 7;
    private static final int MAX_ANIMATION_DURATION = 300;
    private int colWidth;
    private int minColWidth;
    private int colHeight;
    private int insetSize = 2;
    private FontMetrics fontMetrics;
    protected Map desktopHints;
    private BufferedImage oldImage;
    private BufferedImage currentImage;
    private boolean monthDirty = true;
    private DrawState drawState = DrawState.STATIC;
    private float animFraction = 0.0f;
    /**
     * 300 ms slide; timingEvent, begin and end below receive its progress.
     */
    Animator animator =
        new Animator(MAX_ANIMATION_DURATION,this);
   
    String[] header = {SUNDAY_ABBR_STRING, MONDAY_ABBR_STRING, TUESDAY_ABBR_STRING,
                       WEDNESDAY_ABBR_STRING, THURSDAY_ABBR_STRING, FRIDAY_ABBR_STRING,
                       SATURDAY_ABBR_STRING};

    /**
     * Reads the desktop text-antialiasing hints once for paintMonth; the 0.3 acceleration and
     * deceleration ease both ends of the slide.
     */
    public MonthPanel() {
      Toolkit tk = Toolkit.getDefaultToolkit();
      desktopHints = (Map)tk.getDesktopProperty("awt.font.desktophints");        
      setRowAndColumnHeights(getFont());
      animator.setAcceleration(.3F);
      animator.setDeceleration(.3F);     
      addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          if (!isEnabled()) return;
          int x = e.getX();
          int y = e.getY();

          // Maps a press to a cell by integer division. Example for January 2025, which starts on
          // a Wednesday: startOfMonth is 1 - 4 = -3, so row 1 col 0 is day -2, read leniently as
          // 29 Dec 2024, and row 1 col 3 is day 1, 1 Jan.
          int col = x / colWidth;
          int row = y / colHeight;
          // Presses in the header row select nothing; the chosen date still passes through
          // setCalendarDate and its checks.
          if (row > 0 && row < TOTAL_WEEKS_OF_MONTH) {
            int offset = ((row - 1) * TOTAL_DAYS_OF_WEEKS) + col + 1;
            int dayOfYear = startOfMonth(calendar) + offset;
            GregorianCalendar newDate = (GregorianCalendar)calendar.clone();
            newDate.set(Calendar.DAY_OF_YEAR, dayOfYear);
            setCalendarDate(newDate);
          }
          // Fires on any double click, including on the header row and on dates that
          // setCalendarDate refused.
          if (e.getClickCount()==2 && calendarDialog != null) {
          	calendarDialog.notifyDoubleClick();
          }
          
        }
      });
    }
    
    /**
     * Releases both cached images and detaches this panel from the animator.
     */
    public void cleanup() {
      if (oldImage  != null) {
        oldImage.flush();
        oldImage = null;
      }
      if (currentImage != null) {
        currentImage.flush();
        currentImage = null;
      }
      if (animator != null) {
        animator.removeTarget(this);
      }
    }

    public void setInsetSize(int insetSize) {
      this.insetSize = insetSize;
      setRowAndColumnHeights(getFont());
    }

    public int getInsetSize() {
      return insetSize;
    }
    
    /**
     * Needed when cell validity changes without a date change, since the cached image would
     * otherwise still show the old state.
     */
    public void forceUpdate() {
    	monthDirty = true;
    	repaint();
    }
    
    /**
     * Only a real change marks the image dirty, because the header text and cell highlight are
     * painted differently when disabled.
     */
    public void setEnabled(boolean enable) {
      if (enable != isEnabled()) {
        super.setEnabled(enable);
        monthDirty = true;
        repaint();
      }
    }
    
    public void setFont(Font font) {
      super.setFont(font);
      setRowAndColumnHeights(getFont());
    }
    
    public Dimension getMinimumSize() {
      return new Dimension(minColWidth * TOTAL_DAYS_OF_WEEKS, 
                           colHeight * TOTAL_WEEKS_OF_MONTH);
    }

    /**
     * The preferred size never drops below the minimum, and any requested width other than the
     * minimum width re-spreads the columns, e.g. 280 wide gives colWidth 40.
     */
    public void setPreferredSize(Dimension dim) {
      Dimension minSize = getMinimumSize();
      Dimension newSize = new Dimension(Math.max(minSize.width, dim.width),
                                        Math.max(minSize.height, dim.height));
      super.setPreferredSize(newSize);
      if (minSize.width != dim.width) {
        colWidth = dim.width / TOTAL_DAYS_OF_WEEKS;
      }
    }
   
    public void paintComponent(Graphics g)  {
      super.paintComponent(g);
      int width = getWidth();
      int height = getHeight();
      // Re-renders the cached image when marked dirty, when setCalenderDates cleared it for an
      // animation, or after a resize.
      if (monthDirty || currentImage == null
          || width != currentImage.getWidth()
          || height != currentImage.getHeight()
          ) {
        if (currentImage != null) {
          currentImage.flush();
        }
        // Growing the preferred size to the actual width makes setPreferredSize widen colWidth
        // before painting, so the columns fill the panel.
        Dimension prefSize = getPreferredSize();
        if (prefSize.width < width) {
          setPreferredSize(new Dimension(width, height));
        }
        currentImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g2 = currentImage.createGraphics();
        paintMonth(g2, width, height);
        g2.dispose();
        monthDirty = false;
      }
      switch (drawState) {
        case STATIC:
          if (currentImage != null) {
            g.drawImage(currentImage, 0, 0, width, height, null);
          }
          break;
        // center moves from width down to 0 as the fraction rises; the left part of the new month
        // is drawn from center to the right edge and the right part of the old month from 0 to
        // center. Example: width 210 at fraction 0.25 gives center 158, so 52 px of the new month
        // appear at the right.
        case RIGHT_TO_LEFT:
          int center = width - getCenter(this.animFraction);
          if (currentImage != null && oldImage != null) {
            g.drawImage(currentImage, center, 0, width, height, 0, 0, width - center, height, null);
            g.drawImage(oldImage, 0, 0, center, height, width - center, 0, width, height, null);                       
          }
          break;
        // The opposite slide: the old month shifts right from x = center and the right-hand part
        // of the new month fills 0 to center.
        case LEFT_TO_RIGHT:
          center = getCenter(this.animFraction);
          if (currentImage != null && oldImage != null) {
            g.drawImage(oldImage, center, 0, width, height, 0, 0, width - center, height, null);
            g.drawImage(currentImage, 0, 0, center, height, width - center, 0, width, height, null);         
          }
          break;       
      }
    }

    /**
     * Counts months as year*12+month so the sign of the difference crosses year ends: Dec 2024 is
     * 24299, Jan 2025 is 24300, diff 1, sliding right to left. Nothing happens until a first paint
     * has produced currentImage.
     */
    public void setCalenderDates(GregorianCalendar oldDate, GregorianCalendar newDate) {
      int oldMonth;
      int newMonth;
      if (oldDate != null && newDate != null) {
        oldMonth = oldDate.get(Calendar.MONTH) + oldDate.get(Calendar.YEAR) * 12;
        newMonth = newDate.get(Calendar.MONTH) + newDate.get(Calendar.YEAR) * 12;
      }
      else {
        oldMonth = 0;
        newMonth = 0;
      }
      int diff = (newMonth - oldMonth);
      if (currentImage != null) {
        // Same month: repaints the cached image in place with no animation and drops any old
        // image.
        if (diff == 0) {
          drawState = DrawState.STATIC;
          Graphics g = currentImage.createGraphics();
          paintMonth(g, getWidth(), getHeight());
          g.dispose();     
          if (oldImage!= null) {
            oldImage.flush();
            oldImage = null;
          }
        }
        else {
          drawState = (diff > 0) ? DrawState.RIGHT_TO_LEFT : DrawState.LEFT_TO_RIGHT;
          if (animator.isRunning()) {
            animator.cancel();
          }
          animator.start();
          if (oldImage != null) {
            oldImage.flush();
            oldImage = null;
          }         
          // The old image is kept for the slide and currentImage is cleared, so the next
          // paintComponent renders the new month before drawing the frames.
          oldImage = currentImage;
          currentImage = null;
        }
      }    
    }
    
    private void paintMonth(Graphics g, int width, int height) {
      Graphics2D g2d = (Graphics2D)g.create();
      if (desktopHints != null) {
        g2d.addRenderingHints(desktopHints);
      }
      
   	  // Dark panel backgrounds, with luminance below 60, are blended with white so the dark day
   	  // text stays legible.
   	  Color bgColor = LAFSettings.getPanelBgColor();
      if(ColoredButtonUtil.getLuminence2(bgColor) < 60) {
        bgColor = LAFTheme.blendColor(bgColor, Color.WHITE, .85, .15);
      }
      LinearGradientPaint overPaint = new LinearGradientPaint(0, 0, 0, height,
                                                  NCalendarComponent.this.overFractions,
                                                  NCalendarComponent.this.overColors);      
      g2d.setColor(bgColor);
      g2d.fillRect(0, 0, width, height);        
      // Texts are centred on each column's midpoint, and the first baseline is the font ascent
      // plus the inset; each week row adds colHeight.
      int drawStartX = colWidth / 2;
      int drawStartY = fontMetrics.getAscent() + getInsetSize();
      
      int drawOnX = drawStartX;
      for (int i=0;i<header.length;++i) {
        String str = header[i];
        int strWidth = fontMetrics.stringWidth(str);
        
        Color enabledFg = LAFSettings.getLabelFgColor();
        Color disabledFg = LAFSettings.getLabelFgColorDisabled();
        drawString(g2d, str, drawOnX - strWidth / 2, drawStartY, enabledFg, disabledFg);
        drawOnX += colWidth;
      }

      int curYear = calendar.get(Calendar.YEAR);
      int curMonth = calendar.get(Calendar.MONTH);
      int curDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
      Calendar now = Calendar.getInstance();
      int nowDayOfYear = now.get(Calendar.DAY_OF_YEAR);
      int nowYear = now.get(Calendar.YEAR);
      
      // Rows 1 to 6 walk 42 consecutive days of year from startOfMonth; days outside the shown
      // month are italic and valid days are bold.
      for (int row=1;row<TOTAL_WEEKS_OF_MONTH;++row) {
        drawStartY += colHeight;
        drawOnX = drawStartX;
        for (int col=0;col<TOTAL_DAYS_OF_WEEKS;++col) {
          int offset = ((row - 1) * TOTAL_DAYS_OF_WEEKS) + col + 1;
          int dayOfYear = startOfMonth(calendar) + offset;
          int monthOfYear = monthOfMonthOfDayOfYear(dayOfYear);
          int dayOfMonth = dayOfMonthOfDayOfYear(dayOfYear);
          String str = String.valueOf(dayOfMonth);
          boolean isDateEnabled = checkDate(curYear, dayOfYear);
          if (monthOfYear != curMonth) {
            if(isDateEnabled) {
              g2d.setFont(boldItalicFont);
            }
            else {
              g2d.setFont(italicFont);
            }
          }
          else {
            if(isDateEnabled) {
              g2d.setFont(boldFont);
            }
            else {
              g2d.setFont(normalFont);
            }
          }
          // The selected cell is filled with the highlight colour, or light grey when disabled,
          // and outlined with a 2-px dashed rectangle.
          if (curDayOfYear == dayOfYear) {      
            float dash1[] = {2.0f};
            BasicStroke dashed =
                new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
            Stroke oldStroke = g2d.getStroke();
            g2d.setStroke(dashed);          
            if(isEnabled()) {
              g2d.setColor(getHighlightColor());
            }
            else {
              g2d.setColor(Color.LIGHT_GRAY);
            }
            g2d.fillRect(col * colWidth, row * colHeight, colWidth, colHeight);
            g2d.setColor(Color.BLACK);
            g2d.drawRect(col * colWidth, row * colHeight, colWidth - 1, colHeight - 1);
            g2d.setStroke(oldStroke);
          }
          // The today marker is centred in its cell and drawn before the disabled overlay, so on
          // an invalid date the overlay paints over it.
          if (nowDayOfYear == dayOfYear && nowYear == curYear) {
            todayIcon.paintIcon(this, g2d,
                                drawOnX - todayIcon.getIconWidth() / 2, 
                                (row * colHeight) + (colHeight / 2) - (todayIcon.getIconHeight() / 2));    
          }
          if(!isDateEnabled) {
            g2d.setColor(getDisabledColor());
            g2d.fillRect(col * colWidth, row * colHeight, colWidth, colHeight);        
          }
          int strWidth = fontMetrics.stringWidth(str);  
          Color fg  = LAFSettings.getLabelFgColor();
          // Invalid dates get a foreground blended evenly between the enabled and disabled label
          // colours.
          if(!isDateEnabled) {
            fg = LAFTheme.blendColor(LAFSettings.getLabelFgColor(), 
                                     LAFSettings.getLabelFgColorDisabled(), .5, .5);
          }
          g2d.setColor(fg);       
          g2d.drawString(str, drawOnX - strWidth / 2, drawStartY);    
          drawOnX += colWidth;          
        }
      }  
      // Paints the header separator as three lines at colHeight-3 to -1 in different shades, and
      // the column dividers only within the header row.
      LinearGradientPaint linePaint = new LinearGradientPaint(0, 0, 0, colHeight-1,
                                                lineFractions, lineColors);      
      g2d.setColor(ColoredButtonUtil.white200);
      g2d.drawLine(0, colHeight - 2, width, colHeight - 2);
      g2d.setColor(ColoredButtonUtil.white100);
      g2d.drawLine(0, colHeight - 3, width, colHeight - 3);
      g2d.setColor(ColoredButtonUtil.black170);
      g2d.drawLine(0, colHeight - 1, width, colHeight - 1);      
      g2d.setPaint(linePaint);      
      for (int i=1;i<TOTAL_DAYS_OF_WEEKS;++i) {
        g2d.drawLine(i * colWidth, 0, i * colWidth, colHeight - 2);
      }
      g2d.dispose();
    }

    /**
     * When disabled, a white copy offset by one pixel down and right is drawn under the disabled
     * colour for an embossed look.
     */
    private void drawString(Graphics g, String text, int x, int y, Color enabled, Color disabled) {
      if(isEnabled()) {
        g.setColor(enabled);
        g.drawString(text, x, y);
      }
      else {
        g.setColor(Color.WHITE);
        g.drawString(text, x + 1, y + 1);
        g.setColor(disabled);
        g.drawString(text, x, y);
      }
    }
    
    /**
     * Returns early while header is still unassigned, since an overridden setFont can reach here
     * before field initializers run. Example: widest header 20 px, height 15 px, inset 2 give
     * columns 28 wide, rows 19 high and a preferred size of 196 by 133.
     */
    private void setRowAndColumnHeights(Font font) {
      if (header == null) {
        return;
      }
      fontMetrics = getFontMetrics(font);
      int maxWidth = 0;
      int maxHeight = fontMetrics.getHeight();
      for (int i=0;i<header.length;++i) {
        String str = header[i];
        int strWidth = fontMetrics.stringWidth(str);
        if (strWidth > maxWidth) {
          maxWidth = strWidth;
        }
      }
      minColWidth = colWidth = maxWidth + (getInsetSize() * 4);
      colHeight = maxHeight + (getInsetSize() * 2);
      setPerferedSizeFromColAndRowSize();
    }

    private void setPerferedSizeFromColAndRowSize() {
      Dimension dim = new Dimension(colWidth * TOTAL_DAYS_OF_WEEKS, 
                                    colHeight * TOTAL_WEEKS_OF_MONTH);
      setPreferredSize(dim);
    }
    
    /**
     * Subtracts the weekday number of the first, so the day-of-year number of the first lands in
     * the right column; a day of year of 0 or less means a day in December of the year before.
     */
    private int startOfMonth(GregorianCalendar gc) {
      GregorianCalendar cal = new NCalendar(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), 1);
      int sow = startOfWeek(gc);
      // a month starting on Sunday shows the whole previous week in the first row
      if (sow <= Calendar.SUNDAY) {
        sow += 7;
      }
      return cal.get(Calendar.DAY_OF_YEAR) - sow;
    }

    private int startOfWeek(GregorianCalendar gc) {
      GregorianCalendar cal = new NCalendar(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), 1);
      return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Both helpers resolve a possibly out-of-range day of year on a clone of the stored calendar,
     * letting leniency carry it into the adjacent year.
     */
    private int dayOfMonthOfDayOfYear(int dayOfYear) {
      GregorianCalendar cal = (GregorianCalendar)calendar.clone();
      cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
      return cal.get(Calendar.DAY_OF_MONTH);
    }

    private int monthOfMonthOfDayOfYear(int dayOfYear) {
      GregorianCalendar cal = (GregorianCalendar)calendar.clone();
      cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
      return cal.get(Calendar.MONTH);
    }
    
    /**
     * Converts animation progress in 0..1 into a pixel offset across the current width, truncated.
     */
    private int getCenter(float fraction) {
      return (int)(getWidth() * fraction);
    }

    public void begin() {
      animFraction = 0.0f;
    }

    /**
     * Returns the panel to drawing only currentImage once the slide has finished.
     */
    public void end() {
      animFraction = 1.0f;
      drawState = DrawState.STATIC;
    }

    public void repeat() { }

    /**
     * Each animator tick stores its progress and requests a repaint, which draws the two images at
     * the new split point.
     */
    public void timingEvent(float fraction) {
      animFraction = fraction;
      repaint();
    }
  }  
}
