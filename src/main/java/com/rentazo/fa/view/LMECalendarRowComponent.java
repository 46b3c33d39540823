/*
 * Shows a row of four consecutive month grids with weekday columns only, coloring the prompt dates
 * that the master user's LMECalendar reports for the current LMEMetal, with a side list of that
 * metal's THIRD_WED prompts. setCalendarDate drives the row: it stores a clone of the date,
 * rebuilds the side list and gives each MonthPanel its previous and new month, so a panel slides
 * when its month changes. Clicking a cell or picking a list entry goes through
 * setSelectedCalendar, which applies checkDate (the parent's rules plus the weekend rule), stores
 * selectedCalendar, notifies selection listeners and marks every panel for repainting. The arrow
 * buttons move the date by one month, clamp it to the minimum or maximum and push weekend results
 * onto weekdays. The inner panels read the outer fields calendar, selectedCalendar, metal,
 * metalsCalender and the fonts made in setFont.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMECalendar;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEPrompt;
import com.rentazo.fa.data.lme.LMEPromptType;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.DividerTitle;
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
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;

/**
 * Uses the inherited fields calendar, minCalendar, maxCalendar, stringBundle, overFractions and
 * overColors, and the inherited checkDate overloads and date-changed listeners; this object is the
 * action listener of both month buttons.
 */
public class LMECalendarRowComponent extends NDateTimeComponent implements ActionListener
{
    /**
     * Looked up once when the class loads; only the Monday to Friday abbreviations feed the
     * MonthPanel header row.
     */
    protected static final String ROLL_BACK_ONE_MONTH_STRING = stringBundle.getString("CD_ROLL_BACK_MONTH");
    protected static final String ADVANCE_AHEAD_ONE_MONTH_STRING = stringBundle.getString("CD_ADVANCE_MONTH");
    protected static final String TODAY_STRING = stringBundle.getString("CD_TODAY");
    protected static final String SUNDAY_ABBR_STRING = stringBundle.getString("CD_ABBR_SUNDAY");
    protected static final String MONDAY_ABBR_STRING = stringBundle.getString("CD_ABBR_MONDAY");
    protected static final String TUESDAY_ABBR_STRING = stringBundle.getString("CD_ABBR_TUESDAY");
    protected static final String WEDNESDAY_ABBR_STRING = stringBundle.getString("CD_ABBR_WEDNESDAY");
    protected static final String THURSDAY_ABBR_STRING = stringBundle.getString("CD_ABBR_THUSDAY");
    protected static final String FRIDAY_ABBR_STRING = stringBundle.getString("CD_ABBR_FRIDAY");
    protected static final String SATURDAY_ABBR_STRING = stringBundle.getString("CD_ABBR_SATURDAY");

    /**
     * paintComponent draws currentImage alone in STATIC, and in the two sliding states splits the
     * width between oldImage and currentImage by animFraction; setCalenderDates picks
     * RIGHT_TO_LEFT when the month increases and LEFT_TO_RIGHT when it decreases, and the
     * animator's end() returns to STATIC.
     */
    private static enum DrawState
    {
        STATIC,
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT,
    }

    /**
     * Gradient stops for the vertical lines in the header row, running from y 0 to colHeight-1:
     * black0 for the top 35 percent, fading to black170 at the bottom.
     */
    protected static final float[] lineFractions = new float[] {0.0f, 0.35f, 1};
    protected static final Color[] lineColors = new Color[] {ColoredButtonUtil.black0, ColoredButtonUtil.black0, ColoredButtonUtil.black170};
    /**
     * While false, every checkDate overload rejects Saturdays and Sundays and the month buttons
     * move weekend results onto a weekday.
     */
    protected boolean canSelectWeekend = false;

    
    private ImageIcon todayIcon;
    private NColoredButton jbMonthForward, jbMonthBackward;
    /**
     * Laid out left to right; setCalendarDate gives month1Panel the month of calendar and each
     * following panel one month later.
     */
    private MonthPanel month1Panel, month2Panel, month3Panel, month4Panel;
    /**
     * Derived in setFont and read by MonthPanel.paintMonth to pick a cell's face; they stay null
     * until setFont runs, which the constructor does right after initComponents.
     */
    private Font italicFont = null;
    private Font boldFont = null;
    private Font boldItalicFont = null;
    private Font normalFont = null;
    private Color highlightColor = ColoredButtonUtil.white170;
    private Color disabledColor = ColoredButtonUtil.black100;
    /**
     * Null until setSelectedCalendar accepts a date, and set back to null by setMetal; paintMonth
     * treats null as no selection, while toString needs it set.
     */
    GregorianCalendar selectedCalendar;

    private JPanel sideBar;
    private JList<MonthItem> monthList;

    private LMECalendarPlusBarDialog calendarDialog;
    private LMEMetal metal;
    private LMECalendar metalsCalender;
    /**
     * Each listener gets a fresh ListSelectionEvent from notifySelectionChanged whenever
     * setSelectedCalendar accepts a date.
     */
    private ArrayList<ListSelectionListener> selectionListenerList = new ArrayList<ListSelectionListener>();
    
    /**
     * Creates a new default calendar by specifying the lme metal object.
     */
    public LMECalendarRowComponent(LMEMetal metal)
    {
        // The starting date uses the time zone of the master user's LMECalendar, the same zone
        // used for today checks and weekday tests.
        this(metal, new GregorianCalendar(UserData.getMasterUser().getLMECalendar().getTimeZone()));
    }
    
    /**
     * Creates a new calendar given a particular date. Initializes the LME Calender object. 
     */
    public LMECalendarRowComponent(LMEMetal metal, GregorianCalendar cal)
    {
        // Order matters: metal and metalsCalender must be set before initComponents, because
        // createSideBar calls initMonthList, which reads both; setFont must follow initComponents
        // because it sets fonts on the month panels it builds.
        super(cal);
        this.metal = metal;
        metalsCalender = UserData.getMasterUser().getLMECalendar();
        initComponents();
        setFont(ViewDefaults.dialogFont);
        setHighlightColor(ViewDefaults.getHilightBackgroundColor());
        // Runs last so the panels and side list exist before the first dates are handed to them.
        setCalendarDate(cal);
    }

    /**
     * Changing metal clears the selection and rebuilds the THIRD_WED list from the new metal's
     * prompts; revalidate lets the layout react to the new list contents.
     */
    public void setMetal(LMEMetal metal)
    {
      this.metal = metal;
      selectedCalendar = null;
      initMonthList();
      this.revalidate();
    }

    @Override
    public void setBackground(Color bg)
    {
      super.setBackground(bg);
    }

    /**
     * Propagates the flag to all four panels and both month buttons; MonthPanel.setEnabled only
     * repaints when its state actually changes, since disabled text is drawn differently.
     */
    public void setEnabled(boolean enable)
    {
      super.setEnabled(enable);
      
      month1Panel.setEnabled(enable);
      month2Panel.setEnabled(enable);
      month3Panel.setEnabled(enable);
      month4Panel.setEnabled(enable);
      
      jbMonthForward.setEnabled(enable);
      jbMonthBackward.setEnabled(enable);
    }

    /**
     * Derives the four faces that paintMonth switches between, then gives every panel the plain
     * face, which also recomputes its cell sizes through setRowAndColumnHeights.
     */
    public void setFont(Font font)
    {
      super.setFont(font);
      
      italicFont = font.deriveFont(Font.ITALIC);
      boldFont = font.deriveFont(Font.BOLD);
      boldItalicFont = font.deriveFont(Font.BOLD | Font.ITALIC);
      normalFont = font.deriveFont(Font.PLAIN);
      
      month1Panel.setFont(normalFont);
      month2Panel.setFont(normalFont);
      month3Panel.setFont(normalFont);
      month4Panel.setFont(normalFont);
    }

    /**
     * Frees each panel's cached images and detaches it from its animator; if a panel is painted
     * again, paintComponent builds a new currentImage.
     */
    public void cleanup()
    {
      month1Panel.cleanup();
      month2Panel.cleanup();
      month3Panel.cleanup();
      month4Panel.cleanup();
    }

    public void setHighlightColor(Color highlightColor)
    {
      this.highlightColor = highlightColor;
    }

    public Color getHighlightColor()
    {
      return highlightColor;
    }

    public void setDisabledColor(Color disabledColor)
    {
      this.disabledColor = disabledColor;
    }

    public Color getDisabledColor()
    {
      return disabledColor;
    }

    /**
     * Returns the stored calendar object itself, so changing the result changes the date this row
     * holds.
     */
    public GregorianCalendar getCalendarDate()
    {
      return calendar;
    }

    /**
     * Each part uses mFormatter ("MMM yyyy"); it needs setCalendarDate to have run so every panel
     * has an mCalendar, and selectedCalendar to be non-null.
     */
    public String toString()
    {
      return "Row::" + "month 1: " + mFormatter.format(month1Panel.mCalendar.getTime()) +
                           "| month 2: " + mFormatter.format(month2Panel.mCalendar.getTime()) +
                           "| month 3: " + mFormatter.format(month3Panel.mCalendar.getTime()) +
                           "| month 4: " + mFormatter.format(month4Panel.mCalendar.getTime()) +
                           "| Selected Cal: " + mFormatter.format(selectedCalendar.getTime());
    }

    /**
     * The new date is taken if it is valid, if no date is held yet, or if the held date and the
     * new one are equally invalid; it is dropped only when the new date fails checkDate while the
     * held one passes. Example: weekends off, calendar on a Friday, cal on a Saturday gives false,
     * false and true versus false, so nothing changes.
     */
    public void setCalendarDate(GregorianCalendar cal, boolean notify)
    {
    	  if(checkDate(cal) || (calendar==null) || (checkDate(calendar) == checkDate(cal)))
    	  {
    	    // On the very first call the old date is cal itself, so each panel sees a month
    	    // difference of zero and does not slide.
    	    GregorianCalendar oldCalendar = (calendar==null) ? cal : (GregorianCalendar)calendar.clone();
    	    // A clone is stored so later changes to the caller's object do not move this row.
    	    calendar = (GregorianCalendar)cal.clone();

        	// The side list is rebuilt on every accepted date.
        	initMonthList();

    	    // advanceMonth changes its argument in place, hence the clone; calNext starts one
    	    // month after cal and steps forward once per later panel.
    	    GregorianCalendar calNext = (GregorianCalendar)cal.clone();
    	    calNext = advanceMonth(calNext);
    	    
    	    // month1Panel keeps the stored calendar object itself as its mCalendar, while later
    	    // panels get clones.
    	    month1Panel.setCalenderDates(oldCalendar, calendar);
    	    // Old and new dates advance in step, so every panel compares the same offset month and
    	    // all four slide in the same direction.
    	    oldCalendar = advanceMonth(oldCalendar);
    	    // Clones are passed because oldCalendar and calNext are advanced again for the next
    	    // panel.
    	    month2Panel.setCalenderDates((GregorianCalendar)oldCalendar.clone(), (GregorianCalendar)calNext.clone());
    	    
    	    oldCalendar = advanceMonth(oldCalendar);
    	    calNext = advanceMonth(calNext);
    	    month3Panel.setCalenderDates((GregorianCalendar)oldCalendar.clone(), (GregorianCalendar)calNext.clone());
    	    
    	    oldCalendar = advanceMonth(oldCalendar);
    	    calNext = advanceMonth(calNext);
    	    month4Panel.setCalenderDates((GregorianCalendar)oldCalendar.clone(), (GregorianCalendar)calNext.clone());
    	    
    	    month1Panel.repaint();
    	    month2Panel.repaint();
    	    month3Panel.repaint();
    	    month4Panel.repaint();
    	    
    	    // Date-changed listeners hear about the change only when the caller asks for it.
    	    if(notify)
    	      notifyDateChangedListeners(calendar);
    	  }
    }

    public void setCalendarDialog(LMECalendarPlusBarDialog calendarDialog)
    {
      this.calendarDialog = calendarDialog;
    }

    public LMECalendarPlusBarDialog getCalendarDialog()
    {
      return calendarDialog;
    }

    /**
     * Moves the given calendar forward one month in place and returns the same object.
     */
    private GregorianCalendar advanceMonth(GregorianCalendar cal)
    {
        return advanceMonth(cal, 1);
    }

    /**
     * roll changes MONTH without carrying into YEAR and pins the day to the new month's length, so
     * the year is bumped only when the rolled month is exactly January. Example: 31 Dec 2023
     * rolled by 1 becomes 31 Jan 2023, then 31 Jan 2024; 31 Jan rolled by 1 becomes 28 or 29 Feb
     * of the same year.
     */
    private GregorianCalendar advanceMonth(GregorianCalendar cal, int amount)
    {
        cal.roll(Calendar.MONTH, amount);
        int month = cal.get(Calendar.MONTH);

        // check for field wrapping
        if(month == Calendar.JANUARY)
        {
            cal.roll(Calendar.YEAR, 1);
        }

        return cal;
    }

    public boolean isNow()
    {
        return isNow(this.calendar);
    }

    /**
     * True when cal falls on the same year and day of year as the current moment in
     * metalsCalender's time zone; the time of day is ignored.
     */
    protected boolean isNow(GregorianCalendar cal)
    {
        GregorianCalendar now = new GregorianCalendar(metalsCalender.getTimeZone());
        return now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
        now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
    }

    public void setWeekEndsValid(boolean canSelectWeekend)
    {
        this.canSelectWeekend = canSelectWeekend;
    }

    public boolean isWeekEndsValid()
    {
        return this.canSelectWeekend;
    }

    /**
     * The minimum is cut back to midnight, so any time on the minimum day itself passes the bound;
     * null removes the bound.
     */
    public void setMinimumCalendar(GregorianCalendar minCal)
    {
      if(minCal != null)
      {
          minCalendar = (GregorianCalendar)minCal.clone();
          minCalendar.set(Calendar.HOUR_OF_DAY, 0);
          minCalendar.set(Calendar.MINUTE, 0);
          minCalendar.set(Calendar.SECOND, 0);
          minCalendar.set(Calendar.MILLISECOND, 0);
      }
      else
        minCalendar = null;
    }

    /**
     * The maximum is pushed to 23:59:59.999, so the whole maximum day stays within the bound; null
     * removes the bound.
     */
    public void setMaximumCalendar(GregorianCalendar maxCal)
    {
      if(maxCal != null)
      {
        maxCalendar = (GregorianCalendar)maxCal.clone();
        maxCalendar.set(Calendar.HOUR_OF_DAY, 23);
        maxCalendar.set(Calendar.MINUTE, 59);
        maxCalendar.set(Calendar.SECOND, 59);
        maxCalendar.set(Calendar.MILLISECOND, 999);
      }
      else
        maxCalendar = null;
    }

    /**
     * Both branches work on a clone, so calendar only changes if setCalendarDate accepts the
     * result.
     */
    public void actionPerformed(ActionEvent e)
    {
      Object source = e.getSource();
      if (source == jbMonthBackward)
      {
          GregorianCalendar newCal = (GregorianCalendar) this.calendar.clone();
          int month = newCal.get(Calendar.MONTH);
          // check for field wrapping
          if (month == Calendar.JANUARY)
          {
              // Rolling January back gives December without touching YEAR, so the year is rolled
              // back too. Example: 10 Jan 2024 becomes 10 Dec 2023.
              newCal.roll(Calendar.MONTH, false);
              newCal.roll(Calendar.YEAR, false);
          }
          else
          {
              newCal.roll(Calendar.MONTH, false);
          }

          // Check min bounds
          if (this.calendar != null)
          {
              // Only when the current date is valid and the new one is earlier than the minimum,
              // the day of year and year are copied from the minimum, keeping the time of day.
              if (this.checkDate(this.calendar) &&
                (minCalendar != null) && (newCal.getTimeInMillis() < minCalendar.getTimeInMillis()))
              {
                  newCal.set(Calendar.DAY_OF_YEAR, minCalendar.get(Calendar.DAY_OF_YEAR));
                  newCal.set(Calendar.YEAR, minCalendar.get(Calendar.YEAR));
              }
          }

          // Going back, a weekend in the second half of the month moves back to the Friday and one
          // in the first half moves ahead to the Monday. Example: from Tue 20 Feb 2024 the new
          // date is Sat 20 Jan 2024, day 20 is at least 15, so it rolls back one day to Fri 19
          // Jan. A shift of at most two days never crosses a year end here, so roll does not wrap.
          if(canSelectWeekend == false)
          {
              // Eliminate weekends success on month change
              int day = newCal.get(Calendar.DAY_OF_WEEK);
              int dayOfMonth = newCal.get(Calendar.DAY_OF_MONTH);

              // move the date depending on which half of the month it is
              if(dayOfMonth >= 15)
              {
                  if (day == Calendar.SATURDAY)
                      newCal.roll(Calendar.DAY_OF_YEAR, -1);
                  else if (day == Calendar.SUNDAY)
                      newCal.roll(Calendar.DAY_OF_YEAR, -2);
              }
              else
              {
                  if (day == Calendar.SATURDAY)
                      newCal.roll(Calendar.DAY_OF_YEAR, 2);
                  else if (day == Calendar.SUNDAY)
                      newCal.roll(Calendar.DAY_OF_YEAR, 1);
              }
          }
          setCalendarDate(newCal);
      }// else next button
      else if (source == jbMonthForward)
      {
          // Going forward, a weekend in the second half becomes the next Monday. Example: from Wed
          // 30 Oct 2024 the new date is Sat 30 Nov 2024, which moves ahead two days to Mon 2 Dec
          // 2024.
          GregorianCalendar newCal = (GregorianCalendar) this.calendar.clone();
          int month = newCal.get(Calendar.MONTH);
          if (month == Calendar.DECEMBER)
          {
              // Rolling December forward gives January without touching YEAR, so the year is
              // rolled forward too.
              newCal.roll(Calendar.MONTH, true);
              newCal.roll(Calendar.YEAR, true);
          }
          else
          {
              newCal.roll(Calendar.MONTH, true);
          }

          // Check max bounds
          if (this.calendar != null)
          {
              // Mirror of the minimum check: only when the current date is valid and the new one
              // is past the maximum, the day of year and year are copied from the maximum.
              if (this.checkDate(this.calendar) &&
                  (maxCalendar != null) && (newCal.getTimeInMillis() > maxCalendar.getTimeInMillis()))
              {
                  newCal.set(Calendar.DAY_OF_YEAR, maxCalendar.get(Calendar.DAY_OF_YEAR));
                  newCal.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR));
              }
          }
          // The forward button shifts the other way: second-half weekends go forward to Monday and
          // first-half weekends back to Friday. add on DAY_OF_YEAR carries into the adjacent year.
          if(canSelectWeekend == false)
          {
              // Eliminate weekends success on month change
              int day = newCal.get(Calendar.DAY_OF_WEEK);
              int dayOfMonth = newCal.get(Calendar.DAY_OF_MONTH);

              // move the date depending on which half of the month it is
              if(dayOfMonth >= 15)
              {
                  if (day == Calendar.SATURDAY)
                      newCal.add(Calendar.DAY_OF_YEAR, 2);
                  else if (day == Calendar.SUNDAY)
                      newCal.add(Calendar.DAY_OF_YEAR, 1);
              }
              else
              {
                  if (day == Calendar.SATURDAY)
                      newCal.add(Calendar.DAY_OF_YEAR, -1);
                  else if (day == Calendar.SUNDAY)
                      newCal.add(Calendar.DAY_OF_YEAR, -2);
              }
          }
          // This single-argument setCalendarDate goes through the parent class.
          setCalendarDate(newCal);
      }
    }

    /**
     * Builds one row: back button, four titled month panels, forward button and the side bar.
     */
    protected void initComponents()
    {
        setLayout( new MigLayout("insets 0 0 0 0, fill"));
        // Arrow icons come from ArrowsBundle and the today marker from the "TODAY" entry of
        // ImageBundle.
        ResourceHandler rhArrows = ResourceManager.getResourceHandler(ArrowsBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
        ResourceHandler resourceHandler = ResourceManager.getResourceHandler(ImageBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
        URL url = resourceHandler.getResource("TODAY");
        todayIcon = new ImageIcon(url);

        // Create tool buttons
        ToolbarColoredRoundBorder toolBorder = new ToolbarColoredRoundBorder();

        // One border object is shared by both month buttons.
        toolBorder.setBorderInsets(new Insets(1, 1, 1, 1));
        jbMonthForward = UIResourceFactory.createColoredButton(rhArrows, "forward");
        jbMonthForward.setMyBorder(toolBorder);
        jbMonthForward.setToolTipText(ADVANCE_AHEAD_ONE_MONTH_STRING);
        jbMonthForward.addActionListener(this);

        jbMonthBackward = UIResourceFactory.createColoredButton(rhArrows, "rewind");
        jbMonthBackward.setMyBorder(toolBorder);
        jbMonthBackward.setToolTipText(ROLL_BACK_ONE_MONTH_STRING);
        jbMonthBackward.addActionListener(this);

        // Each panel field is assigned inside the call, so the fields are set before the wrapping
        // panels are added.
        JPanel m1 = getMonthPanel(month1Panel = new MonthPanel());
        JPanel m2 = getMonthPanel(month2Panel = new MonthPanel());
        JPanel m3 = getMonthPanel(month3Panel = new MonthPanel());
        JPanel m4 = getMonthPanel(month4Panel = new MonthPanel());

        JPanel mPanel = new JPanel(new MigLayout("insets 0 0 0 0"));
        mPanel.add(jbMonthBackward);
        mPanel.add(m1, "gapafter 10");
        mPanel.add(m2, "gapafter 10");
        mPanel.add(m3, "gapafter 10");
        mPanel.add(m4);
        mPanel.add(jbMonthForward, "gapafter 5");
        
        // createSideBar also assigns sideBar itself; this assignment stores the same panel again.
        sideBar  = createSideBar();
        mPanel.add( sideBar, "gapafter 5, wrap");
        add(mPanel, "grow");
        
        setComponentNames();
    }

    /**
     * Raised by setSideBarSelection while it scrolls the list, so the list listener ignores events
     * in that window.
     */
    boolean setQuietly = false;
    /**
     * Picking an entry looks up that prompt's calendar and tries setSelectedCalendar; only when
     * the date is accepted does the row move to it and the owning dialog, if set, get
     * notifyDoubleClick.
     */
    private JPanel createSideBar()
    {
      sideBar = new JPanel(new MigLayout("insets 0 1 0 1"));
      
      monthList = new JList<MonthItem>();
      monthList.setFont(LAFSettings.getDialogFont());
      
      // Needs monthList to exist already, and reads metal and metalsCalender, which the
      // constructor sets before initComponents.
      initMonthList();
      monthList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      monthList.addListSelectionListener( new ListSelectionListener() 
      {
        public void valueChanged(ListSelectionEvent e)
        {
            // A replaced list model clears the selection, and that event sees a null value, which
            // is skipped below.
            if(!setQuietly)
            {
              MonthItem monthItem = monthList.getSelectedValue();
              if (monthItem != null)
              {
                // update displayed month
                GregorianCalendar cal = (GregorianCalendar)metalsCalender.getPromptCalendar(monthItem.getPrompt()).clone();
                // A date rejected by checkDate, such as a weekend with weekends off, leaves both
                // the selection and the displayed months unchanged.
                if(setSelectedCalendar(cal))
                {
                  setCalendarDate(cal);
                  
                  LMECalendarPlusBarDialog dialog = getCalendarDialog();
                  if(dialog != null)
                  {
                      dialog.notifyDoubleClick();
                  }
                }
              }
            }
        }
      });
      
      // Seven entries are shown before the list scrolls.
      monthList.setVisibleRowCount(7);
      
      JScrollPane listScrollPane = new JScrollPane(monthList);
      // The list is at least 81pt wide, or 10 percent if that is larger.
      sideBar.add(listScrollPane, "width max(81pt,10%)");
      // set the border
      sideBar.setBorder(ViewUtil.getTitleBorder("3rd Wed"));      
      
      return sideBar;
    }
    
    /**
     * Finds the first entry whose prompt calendar has exactly the same millisecond time as cal, so
     * the time of day must match too, and scrolls it into view without changing the list
     * selection.
     */
    public void setSideBarSelection(GregorianCalendar cal)
    {
      for(int i = 0; i < monthList.getModel().getSize(); i++)
      {
        MonthItem item = monthList.getModel().getElementAt(i);
        GregorianCalendar mItemCal = (GregorianCalendar)metalsCalender.getPromptCalendar(item.getPrompt()).clone();
        
        Long t1 = cal.getTimeInMillis();
        Long t2 = mItemCal.getTimeInMillis();
        
        if(t2.compareTo(t1) == 0)
        {
          // The flag is raised around the scroll so the list listener ignores any event caused by
          // it.
          setQuietly = true;
          monthList.ensureIndexIsVisible(i);
          setQuietly = false;
          // The matching entry's text is also written to standard output.
          System.out.println(item);
          break;
        }
      }
    }
    
    /**
     * The selected calendar is the event source; the indexes 1,1 and the adjusting flag true are
     * fixed values, and each listener gets its own event object.
     */
    protected void notifySelectionChanged( GregorianCalendar cal )
    {
      for(ListSelectionListener listener : selectionListenerList)
      {
        ListSelectionEvent event = new ListSelectionEvent(cal, 1, 1, true );
        listener.valueChanged(event);
      }
    }

    /**
     * Returns the list's add result; the same listener can be added more than once and is then
     * notified once per entry.
     */
    public boolean addSelectionListener(ListSelectionListener listener)
    {
      return this.selectionListenerList.add(listener);
    }

    /**
     * Removes one entry of the listener and reports whether one was found.
     */
    public boolean removeSelectionListener(ListSelectionListener listener)
    {
      return this.selectionListenerList.remove(listener);
    }
    
    /**
     * Fills the side list with one MonthItem per THIRD_WED prompt of the current metal, in the
     * collection's iteration order; the list is empty when metal is null or has no such prompts.
     */
    private void initMonthList()
    {
      GregorianCalendar cal = new GregorianCalendar(metalsCalender.getTimeZone());
      cal.set(Calendar.WEEK_OF_MONTH, 3);
      cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
      
      MonthItem[] listData = null;
      if(this.metal != null)
      {
        Collection<LMEPrompt> pCollection = metalsCalender.getPrompts(metal, LMEPromptType.THIRD_WED);
        if(pCollection.size() > 0)
        {
          LMEPrompt[] pList = new LMEPrompt[pCollection.size()];
          pList = pCollection.toArray(pList);
                  
          listData = new MonthItem[pList.length];
          for (int i = 0; i < listData.length; i++)
          {
              listData[i] = new MonthItem(pList[i]);
          }
        }
        else
        {
          listData = new MonthItem[0];
        }
      }
      else
      {
        listData = new MonthItem[0];
      }
      // Setting new list data replaces the model, which clears any selection.
      monthList.setListData(listData);
    }

    /**
     * Fixed names let the month buttons be found by component name.
     */
    private void setComponentNames()
    {
        jbMonthForward.setName("button.calendar.month.forward");
        jbMonthBackward.setName("button.calendar.month.backward");
    }

    /**
     * Check if a given calendar date is valid. If WeekendsValid is disabled
     * then we check for the weekday. We return true only when both the parent and
     * this subclass identify the date as valid.
     * @param cal The Calendar of the date to be checked
     * @return boolean value being true is the date is valid.
    */
    protected boolean checkDate(GregorianCalendar cal)
    {
        // A null calendar fails here before the parent check runs.
        boolean valid = ((cal != null) && (super.checkDate(cal)));

        if (valid && (!canSelectWeekend))
        {
            int day = cal.get(GregorianCalendar.DAY_OF_WEEK);

            // Calendar numbers Sunday as 1 and Saturday as 7; those two are the only days
            // rejected.
            valid = (day != Calendar.SUNDAY) &&
                    (day != Calendar.SATURDAY);
        }

        return valid;
    }

    /**
     * The instant is turned into a weekday in metalsCalender's time zone, so the same millisecond
     * value can be a weekday in one zone and a weekend day in another.
     */
    protected boolean checkDate(long millis)
    {
        boolean valid = super.checkDate(millis);

        if (valid && (!canSelectWeekend))
        {
          GregorianCalendar testCal = new GregorianCalendar(metalsCalender.getTimeZone());
          testCal.setTimeInMillis(millis);

          int day = testCal.get(GregorianCalendar.DAY_OF_WEEK);

          valid = (day != Calendar.SUNDAY) &&
                  (day != Calendar.SATURDAY);
        }
       return valid;
    }
    /**
     * testCal starts at the current moment, then takes the given year and day of year; only the
     * resulting weekday is read, so the leftover time of day has no effect.
     */
    protected boolean checkDate(int year, int dayOfYear)
    {
        boolean valid = super.checkDate(year, dayOfYear);

        if (valid && (!canSelectWeekend))
        {
          GregorianCalendar testCal = new GregorianCalendar(metalsCalender.getTimeZone());
          testCal.set(GregorianCalendar.YEAR, year);
          testCal.set(GregorianCalendar.DAY_OF_YEAR, dayOfYear);

          int day = testCal.get(GregorianCalendar.DAY_OF_WEEK);

          valid = (day != Calendar.SUNDAY) &&
                  (day != Calendar.SATURDAY);
        }
       return valid;

    }

    /**
     * Shared by every instance; formats the month panel titles and toString.
     */
    final static SimpleDateFormat mFormatter = new SimpleDateFormat("MMM yyyy");
    /**
     * Wraps a month panel under a DividerTitle whose text becomes the panel's month, as "MMM
     * yyyy", each time setCalenderDates fires the panel's change listener.
     */
    private JPanel getMonthPanel(MonthPanel monthPanel)
    {
      JPanel jPanel = new JPanel(new MigLayout("insets 0 0 0 0, fill"));
      
      monthPanel.setFont(ViewDefaults.dialogFont);
      monthPanel.setBackground(Color.WHITE);

      final DividerTitle title = ViewDefaults.getTitleDivider("temp", 0);
      jPanel.add(title, "center, growx, wrap");
      jPanel.add(monthPanel, "gaptop 0");
      monthPanel.addCalendarChangedListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          // The event source is the panel's new mCalendar.
          GregorianCalendar cal = (GregorianCalendar)e.getSource();
          title.setTitle(mFormatter.format(cal.getTime()));
        }
      });
      return jPanel;
    }
    /**
     * Set the selected date for this calendar control.
     * @param newDate The new date for this calendar
     * @return true if the date was accepted
     */
    public boolean setSelectedCalendar(GregorianCalendar newDate)
    {
      if(checkDate(newDate))
      {
        // The stored date is a clone, and listeners get yet another clone, so neither the caller
        // nor a listener can change selectedCalendar.
        selectedCalendar = (GregorianCalendar)newDate.clone();
        notifySelectionChanged( (GregorianCalendar)selectedCalendar.clone());
        
        // doRepaint marks each cached month image stale so the highlight moves on the next paint.
        month1Panel.doRepaint();
        month2Panel.doRepaint();
        month3Panel.doRepaint();
        month4Panel.doRepaint();
        return true; // Worked
      }
      else
      {
        return false;  // Failed
      }
    }

    /**
     * Gets the selected date for this calendar control.
     * @return The selected date as Calendar
     */
    public GregorianCalendar getSelectedCalendar()
    {
        return selectedCalendar;
    }

    /**
     * Paints one month as a grid of five weekday columns and seven rows (a header plus six weeks)
     * into a cached BufferedImage, rebuilt only when monthDirty is set or the size changes. On a
     * month change the previous image becomes oldImage and the Animator slides the new one in over
     * MAX_ANIMATION_DURATION milliseconds.
     */
    class MonthPanel extends JPanel implements TimingTarget
    {
      /**
       * Used as the column count: Monday to Friday.
       */
      private static final int TOTAL_DAYS_OF_WEEKS = 5;
      /**
       * Used as the row count, and also as the seven days per week row in the cell-to-date
       * formula.
       */
      private static final int TOTAL_WEEKS_OF_MONTH = 7;
      private static final int MAX_ANIMATION_DURATION = 300;

      /**
       * colWidth is the current cell width, and minColWidth the width from the header text, which
       * sets the minimum size.
       */
      private int colWidth;
      private int minColWidth;
      private int colHeight;
      /**
       * Padding in pixels around the header text; it feeds both cell dimensions.
       */
      private int insetSize = 2;
      private FontMetrics fontMetrics;

      /**
       * Desktop font rendering hints, which may be null; paintMonth applies them only when
       * present.
       */
      protected Map desktopHints;

      /**
       * oldImage holds the previous month only during a slide; currentImage is the image painted
       * in the static state.
       */
      private BufferedImage oldImage;
      private BufferedImage currentImage;
      /**
       * Starts true so the first paint builds the image.
       */
      private boolean monthDirty = true;

      private DrawState drawState = DrawState.STATIC;
      /**
       * Fraction of the slide done, from 0 to 1, set by the timing callbacks.
       */
      private float animFraction = 0.0f;

      /**
       * Drives the slide with this panel as its timing target.
       */
      Animator animator = new Animator(MAX_ANIMATION_DURATION, this);

      /**
       * The month this panel shows; it is null until setCalenderDates runs, and painting and
       * clicks both depend on it.
       */
      GregorianCalendar mCalendar;      
      /**
       * The five labels are also measured to size the columns.
       */
      String[] header  = {MONDAY_ABBR_STRING,
                          TUESDAY_ABBR_STRING,
                          WEDNESDAY_ABBR_STRING,
                          THURSDAY_ABBR_STRING,
                          FRIDAY_ABBR_STRING,
                          };

      /**
       * Told of every new mCalendar; getMonthPanel adds one to update the title.
       */
      private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
      
      public MonthPanel()
      {
          Toolkit tk = Toolkit.getDefaultToolkit();
          desktopHints = (Map) ( tk.getDesktopProperty("awt.font.desktophints") );

          // header is already set here, since field initializers run before this constructor body.
          setRowAndColumnHeights(getFont());

          // The slide speeds up over its first 30 percent and slows down over its last 30 percent.
          animator.setAcceleration(0.3f);
          animator.setDeceleration(0.3f);

          // A press maps to a cell as col = x / colWidth and row = y / colHeight; row 0 is the
          // header and is ignored.
          addMouseListener(new java.awt.event.MouseAdapter()
          {
              public void mousePressed(MouseEvent e)
              {
                if(isEnabled())
                {
                  int x = e.getX();
                  int y = e.getY();
                  int col = x / MonthPanel.this.colWidth;
                  int row = y / MonthPanel.this.colHeight;

                  if (row > 0 && row < TOTAL_WEEKS_OF_MONTH)
                  {
                      // Same formula as paintMonth, so a click hits the date drawn in that cell.
                      // Example for March 2024: 1 March is a Friday (weekday 6) and day 61, so
                      // startOfMonth gives 55; row 1 col 0 gives 55 + 2 = day 57, Mon 26 Feb, and
                      // row 2 col 0 gives day 64, Mon 4 Mar.
                      int offset = (row - 1) * TOTAL_WEEKS_OF_MONTH + col + 1 + 1;
                      int dayOfYear = startOfMonth(mCalendar) + offset;

                      GregorianCalendar newDate = (GregorianCalendar)mCalendar.clone();
                      // A lenient calendar carries days of year below 1 or past the year end into
                      // the adjacent year.
                      newDate.set(Calendar.DAY_OF_YEAR, dayOfYear);

                      // setSelectedCalendar still applies checkDate after this panel-specific
                      // test.
                      if (validateDate(newDate))
                      {
                        setSelectedCalendar(newDate);
                      }
                  }
                }
              }
          });
      }
      
      /**
       * Checks whether the given date may be selected in this month panel.
       * @param cal The date to check
       * @return true if the date is selectable
       */
      protected boolean validateDate(GregorianCalendar cal)
      {
        boolean isDateEnabled = false;
        int curMonth = mCalendar.get(Calendar.MONTH);
        long dayofyearmillis = cal.getTimeInMillis();
        int monthOfYear = cal.get(Calendar.MONTH);
        // Each listed prompt type enables the date, THREE_MONTH only inside this panel's month;
        // any type not listed leaves it disabled.
        LMEPromptType promptType = metalsCalender.getPromptType(metal, cal);

        switch(promptType)
        {
          case SINGLE:{
            isDateEnabled = true;
            break;
          }
          case THIRD_WED:{
             // green
            isDateEnabled = true;
            break;
          }
          case THREE_MONTH:{
            if(monthOfYear == curMonth)
              isDateEnabled = true;
            break;
          }
          case CASH:{
            // blue
            isDateEnabled = true;
            break;
          }
          case TOM:{
            // yellow
            isDateEnabled = true;
            break;
          }
        } // Case

        // If an invalid time range check to see if is is in the class tolerance
        isDateEnabled = isDateEnabled && checkDate(dayofyearmillis) && (monthOfYear == curMonth);

        // we have a default case
        if (isDateEnabled == false)
        {
          // The fallback lets a THIRD_WED date in another month's leading or trailing cells be
          // picked if it passes checkDate, and lets a THREE_MONTH date inside this month be picked
          // even if it fails checkDate.
          if (promptType == LMEPromptType.THIRD_WED)
          {
            isDateEnabled = checkDate(dayofyearmillis);
          }
          else if(promptType == LMEPromptType.THREE_MONTH)
          {
            isDateEnabled = (monthOfYear == curMonth);
          }
        }
        
        // Apart from the today cell, this matches the bold cells drawn by paintMonth, so clickable
        // cells look enabled.
        return isDateEnabled;
      }

      /**
       * Frees both images and stops receiving timing events; a later paint builds a fresh
       * currentImage.
       */
      public void cleanup()
      {
          if (oldImage != null)
          {
              oldImage.flush();
              oldImage = null;
          }
          if (currentImage != null)
          {
              currentImage.flush();
              currentImage = null;
          }

          if(animator != null)
          {
              animator.removeTarget(this);
          }
      }

      /**
       * A new inset changes both cell dimensions, so the sizes are recomputed.
       */
      public void setInsetSize(int insetSize)
      {
          this.insetSize = insetSize;
          setRowAndColumnHeights(getFont());
      }

      public int getInsetSize()
      {
          return insetSize;
      }

      /**
       * Acts only on a real change, because disabled text is painted into the cached image and
       * needs a rebuild.
       */
      public void setEnabled(boolean enable) 
      {
        if(enable != isEnabled())
        {
          super.setEnabled(enable);

          monthDirty = true;
          repaint();
        }
      }

      /**
       * Forces the cached image to be rebuilt on the next paint, for example after the selection
       * changes.
       */
      void doRepaint()
      {
          monthDirty = true;
          repaint();
      }

      /**
       * New font metrics mean new cell sizes.
       */
      public void setFont(Font font)
      {
          super.setFont(font);
          setRowAndColumnHeights(getFont());
      }

      /**
       * Five minimum-width columns by seven rows.
       */
      public Dimension getMinimumSize()
      {
        return new Dimension(minColWidth * TOTAL_DAYS_OF_WEEKS, colHeight * TOTAL_WEEKS_OF_MONTH);
      }

      /**
       * The size is never set below the minimum, and the cell width follows the requested width
       * whenever it differs from the minimum width. Example: minimum 150, requested 200, so
       * colWidth becomes 40.
       */
      public void setPreferredSize(Dimension dim)
      {
        Dimension minSize = getMinimumSize();

        Dimension newSize = new Dimension(Math.max(minSize.width, dim.width),
                                          Math.max(minSize.height, dim.height));

        super.setPreferredSize(newSize);

        if(minSize.width != dim.width)
        {
          colWidth = dim.width / 5;
        }
      }

      public void paintComponent(Graphics g)
      {
          super.paintComponent(g);
          int width = getWidth();
          int height = getHeight();

          // The image is rebuilt when marked stale, when it is missing (as right after a slide
          // starts) or when the panel's size changed.
          if (monthDirty || currentImage == null || width != currentImage.getWidth() || height != currentImage.getHeight())
          {
              if (currentImage != null)
              {
                  currentImage.flush();
              }

              // If we have resized the component, update the preferred size if it was explicity set
              Dimension prefSize = getPreferredSize();
              // When laid out wider than preferred, the preferred size grows to the real width so
              // colWidth tracks it. Example: width 260 gives colWidth 52.
              if(prefSize.width < width) 
              {
                setPreferredSize(new Dimension(width, height));
              }

              // An opaque image; paintMonth fills every pixel before drawing.
              currentImage =  new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
              Graphics g2 = currentImage.createGraphics();
              paintMonth(g2, width, height);
              g2.dispose();
              monthDirty = false;
          }

          // In both sliding states currentImage was just rebuilt above, since setCalenderDates
          // left it null.
          switch (drawState)
          {
              case STATIC:
                  if (currentImage != null)
                  {
                      g.drawImage(currentImage, 0, 0, width, height, null);
                  }
                  break;
              case RIGHT_TO_LEFT:
              {
                  // clip nextImage on right, slide over left
                  int center = width - getCenter(animFraction);
                  // The new month enters from the right while the old one leaves to the left.
                  // Example: width 200 at fraction 0.25 gives center 150, so old columns 50 to 200
                  // go to 0 to 150 and new columns 0 to 50 go to 150 to 200.
                  if (currentImage != null && oldImage != null)
                  {
                      g.drawImage(currentImage, center, 0, width, height, 0, 0, width - center, height, null);
                      g.drawImage(oldImage, 0, 0, center, height, width - center, 0, width, height, null);
                  }
                  break;
              }
              case LEFT_TO_RIGHT:
              {
                  // clip nextImage on left, slide over right
                  int center = getCenter(animFraction);
                  // The reverse: the new month enters from the left while the old one leaves to
                  // the right.
                  if (currentImage != null && oldImage != null)
                  {
                      g.drawImage(oldImage, center, 0, width, height, 0, 0, width - center, height, null);
                      g.drawImage(currentImage, 0, 0, center, height, width - center, 0, width, height, null);
                  }
                  break;
              }
          }
      }

      /**
       * mCalendar is set and the title listeners told first, so the title changes even when no
       * image has been painted yet.
       */
      public void setCalenderDates(GregorianCalendar oldDate, GregorianCalendar newDate)
      {
          this.mCalendar = newDate;
          notifyCalendarChanged(new ChangeEvent(mCalendar));
          
          int oldMonth=0, newMonth=0;

          // Are we changing months?
          if (oldDate != null && newDate != null)
          {
            // Months are counted as year times 12 plus month, so a year change counts as one step.
            // Example: Dec 2023 is 24287 and Jan 2024 is 24288, a difference of 1.
            oldMonth = oldDate.get(GregorianCalendar.MONTH)
                          + (oldDate.get(GregorianCalendar.YEAR) * 12);
            newMonth = newDate.get(GregorianCalendar.MONTH)
                          + (newDate.get(GregorianCalendar.YEAR) * 12);
          }

          int diff = newMonth - oldMonth;
          // Before the first paint there is no image to slide, so only the new date is kept.
          if(currentImage != null)
          {
            // Same month: the image is repainted in place at once and no slide runs.
            if (diff == 0)
            {
              drawState = DrawState.STATIC;
              Graphics g = currentImage.createGraphics();
              paintMonth(g, getWidth(), getHeight());
              g.dispose();

              // clean up oldImage
              if (oldImage != null)
              {
                  oldImage.flush();
                  oldImage = null;
              }
            }
            else
            {
              // A later month slides in from the right, an earlier one from the left.
              drawState = (diff > 0) ? DrawState.RIGHT_TO_LEFT : DrawState.LEFT_TO_RIGHT;
              // A slide still running is cancelled so a quick second click restarts it from the
              // start.
              if (animator.isRunning())
              {
                  animator.cancel();
              }
              animator.start();

              // clean up oldImage
              if(oldImage != null)
              {
                  oldImage.flush();
                  oldImage = null;
              }

              // The image on screen becomes oldImage; leaving currentImage null makes the next
              // paint draw the new month.
              oldImage = currentImage;
              currentImage = null;
            }    
          }
      }

      private void notifyCalendarChanged(ChangeEvent e)
      {
        for(ChangeListener listener : listeners)
        {
          listener.stateChanged(e);
        }
      }
      
      public void addCalendarChangedListener(ChangeListener listener)
      {
        listeners.add(listener);
      }

      /**
       * Draws the header labels and six week rows of date cells, then the header grid lines, onto
       * a copy of g that is disposed at the end.
       */
      private void paintMonth(Graphics g, int width, int height)
      {
          Graphics2D g2d = (Graphics2D)g.create();
          if (desktopHints != null)
              g2d.addRenderingHints(desktopHints);

          // Prompt colors: THIRD_WED green, TOM yellow, CASH blue, THREE_MONTH red.
          Color threeWColor = Color.green;
          Color tomColor = Color.yellow;
          Color cashColor = Color.blue;
          Color threeMColor = Color.red;
          
          Color bgColor = LAFSettings.getPanelBgColor();
          // A dark panel background, with luminance below 60, is blended toward white before use.
          if(ColoredButtonUtil.getLuminence2(bgColor) < 60)
          {
            bgColor = LAFTheme.blendColor(bgColor, Color.WHITE, 0.85, 0.15);
          }
          Color startingBGColor = bgColor;

          Color fgColor = LAFSettings.getLabelFgColor();
          int lumfg = ColoredButtonUtil.getLuminence2(fgColor);
          
          // background color for all drawing 
          LinearGradientPaint overPaint = new LinearGradientPaint(0, 0, 0, height, overFractions, overColors);
          g2d.setColor(bgColor);
          g2d.fillRect(0, 0, width, height);

          // The inherited gradient is painted over the flat fill, from top to bottom.
          g2d.setPaint(overPaint);
          g2d.fillRect(0, 0, width, height);

          // Header
          int drawStartX = colWidth / 2;
          // Baseline of the header text; each label is centered on its column, starting from half
          // a column width.
          int drawStartY = fontMetrics.getAscent() + getInsetSize();
          int drawOnX = drawStartX;
          
          for (int i = 0; i < header.length; i++)
          {
              String str = header[i];
              int strWidth = fontMetrics.stringWidth(str);
              // drawString uses the enabled color, or a white shadow plus the disabled color when
              // the panel is disabled.
              Color enabledFg = LAFSettings.getLabelFgColor();
              Color disabledFg = LAFSettings.getLabelFgColorDisabled();
              drawString(g2d, str, drawOnX - strWidth / 2, drawStartY, enabledFg, disabledFg);
              drawOnX += colWidth;
          }

          // date info
          int selYear=0, selMonth=0, selDayOfYear=0;

          // This local shadows the outer field; with no selection the zeros match no cell of the
          // shown year.
          GregorianCalendar selectedCalendar = getSelectedCalendar();
          if (selectedCalendar != null)
          {
              selYear = selectedCalendar.get(Calendar.YEAR);
              selMonth = selectedCalendar.get(Calendar.MONTH);
              selDayOfYear = selectedCalendar.get(Calendar.DAY_OF_YEAR);
          }

          int curYear = mCalendar.get(Calendar.YEAR);
          int curMonth = mCalendar.get(Calendar.MONTH);

          // Today is taken in the JVM default time zone.
          Calendar now = Calendar.getInstance();
          int nowDayOfYear = now.get( Calendar.DAY_OF_YEAR );
          int nowYear = now.get( Calendar.YEAR );
          int nowMonth = now.get(Calendar.MONTH);
          
          GregorianCalendar threeMcal = (GregorianCalendar)calendar.clone();
          // find the three month prompt if avaiable
          LMEPrompt threeMonthPrompt = null;
          Collection<LMEPrompt> pCollection = metalsCalender.getPrompts(metal, LMEPromptType.THREE_MONTH);
          if(pCollection.size() > 0)
          {
            LMEPrompt[] pList = new LMEPrompt[pCollection.size()];
            pList = pCollection.toArray(pList);
                    
            threeMonthPrompt = pList[0];
            threeMcal = metalsCalender.getPromptCalendar(threeMonthPrompt);
          }
          else
          {
            // add 3 monts to the cal
            threeMcal = advanceMonth(threeMcal, 3);
          }

          // Rows 1 to 6 hold the weeks; drawStartY moves down one row and drawOnX returns to the
          // first column each time.
          for (int row = 1; row < TOTAL_WEEKS_OF_MONTH; row++)
          {
              drawStartY += colHeight;
              drawOnX = drawStartX;
              for (int col = 0; col < TOTAL_DAYS_OF_WEEKS; col++)
              {
                  // Same cell-to-date formula as mousePressed.
                  int offset = (row - 1) * TOTAL_WEEKS_OF_MONTH + col + 1 + 1;
                  int dayOfYear = startOfMonth(mCalendar) + offset;
                  // Days of year outside the year resolve into the adjacent year. Example: day -3
                  // in a January panel is 28 Dec of the year before.
                  int monthOfYear = monthOfMonthOfDayOfYear(dayOfYear);
                  int dayOfMonth = dayOfMonthOfDayOfYear(dayOfYear);

                  String str = String.valueOf(dayOfMonth);
                  
                  boolean isDateEnabled =  false;
                  
                  // check if this is 'today'
                  if (nowDayOfYear == dayOfYear && nowYear == curYear 
                      && nowMonth == curMonth) 
                  {
                      // show today symbol
                      todayIcon.paintIcon(this, g2d, 
                      drawOnX - todayIcon.getIconWidth() / 2,
                      row * colHeight + colHeight / 2 - todayIcon.getIconHeight() / 2);
                      // The today cell counts as enabled even if no rule below enables it; the
                      // icon only shows in the panel for today's own month.
                      isDateEnabled = true; 
                  }
                  
                  // set the color for the date
                  GregorianCalendar cal = (GregorianCalendar)mCalendar.clone();
                  cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
                  long dayofyearmillis = cal.getTimeInMillis();
                  LMEPromptType promptType = metalsCalender.getPromptType(metal, cal);

                  // Background and text color are reset for every cell before its prompt type is
                  // applied.
                  bgColor = startingBGColor;
                  boolean doBackGround = false;
                  Color fg = fgColor;

                  switch(promptType)
                  {
                    case SINGLE:{
                      isDateEnabled = true;
                      break;
                    }
                    case THIRD_WED:{
                       bgColor = threeWColor;
                       doBackGround = true;
                       isDateEnabled = true;
                      break;
                    }
                    case THREE_MONTH:{
                      if(monthOfYear == curMonth)
                      {
                        bgColor = threeMColor;
                        doBackGround = true;
                        isDateEnabled = true;
                      }
                      break;
                    }
                    case CASH:{
                      bgColor = cashColor;
                      doBackGround = true;
                      isDateEnabled = true;
                      break;
                    }
                    case TOM:{
                      bgColor = tomColor;
                      doBackGround = true;
                      isDateEnabled = true;
                      break;
                    }
                  } // Case

                  // When text and background luminance differ by less than 40, the text is pushed
                  // toward black if it is very bright (above 220) and toward white otherwise.
                  // Example: text luminance 230 on a background of 210 differs by 20, so the text
                  // is darkened.
                  int lumBG = ColoredButtonUtil.getLuminence2(bgColor);
                  if(Math.abs(lumBG - lumfg) < 40)
                  {
                    // adjust text to be more visible
                    // if background is really bright
                    // set text to black
                    if(lumfg > 220)
                    {
                      fg = LAFTheme.blendColor(fgColor, Color.BLACK, 0.15, 0.85);
                    }
                    else
                    {
                      // set text to white
                      fg = LAFTheme.blendColor(fgColor, Color.WHITE, 0.15, 0.85);
                    }
                  }

                  // If an invalid time range check to see if is is in the class tolerance
                  isDateEnabled = isDateEnabled && checkDate(dayofyearmillis) && (monthOfYear == curMonth);
                  
                  // we have a default case 
                  if(isDateEnabled == false)
                  {
                    // Same fallback as validateDate, keeping painted and clickable cells in step.
                    if(promptType == LMEPromptType.THIRD_WED)
                    {
                      isDateEnabled = checkDate(dayofyearmillis);
                    }
                    else if(promptType == LMEPromptType.THREE_MONTH)
                    {
                      isDateEnabled = (monthOfYear == curMonth);
                    }                        
                  }
                  
                  // Days from a neighbouring month are italic; enabled days are bold.
                  if (monthOfYear != curMonth)
                  {
                    if (isDateEnabled)
                    {
                      g2d.setFont(boldItalicFont);
                    }
                    else
                    {
                      g2d.setFont(italicFont);
                    }
                  }
                  else
                  {
                    if(isDateEnabled)
                    {
                      g2d.setFont(boldFont);
                    }
                    else
                    {
                      g2d.setFont(normalFont);
                    }
                  }
                  
                  // The prompt color is filled only for enabled cells.
                  if(doBackGround && isDateEnabled )
                  {
                    g2d.setColor(bgColor);
                    g2d.fillRect(col * colWidth, row * colHeight, colWidth, colHeight);
                  }
                  
                  // highlight the selected day
                  if(selDayOfYear == dayOfYear && selYear == curYear && selMonth == curMonth)
                  {
                      // The selected cell gets a solid outline in the highlight color (light grey
                      // when disabled) and then a dashed outline in the text color on top.
                      float[] dash1 = {2.0f};
                      final BasicStroke dashed =    new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);      
                      final BasicStroke solid = new BasicStroke(1.5f);
                      
                      Stroke  oldStroke = g2d.getStroke();
                            
                      if(isEnabled())
                        g2d.setColor(getHighlightColor());
                      else
                        g2d.setColor(Color.LIGHT_GRAY);

                      g2d.setStroke(solid);
                      g2d.drawRect(col * colWidth, row * colHeight, colWidth - 1, colHeight - 1);
                    
                      g2d.setColor(fg);
                      g2d.setStroke(dashed);
                      g2d.drawRect(col * colWidth, row * colHeight, colWidth - 1, colHeight - 1);
                    
                      g2d.setStroke(oldStroke);
                  }

                  int strWidth = fontMetrics.stringWidth(str);

                  // Disabled dates are drawn with alpha 20 out of 255, so they are barely visible.
                  if(!isDateEnabled)
                  {
                    fg = LAFTheme.blendColor(LAFSettings.getLabelFgColor(), LAFSettings.getLabelFgColorDisabled(), 0.01, 0.99);
                    fg = new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), 20);
                  }
                  
                  g2d.setColor(fg);
                  g2d.drawString(str, drawOnX - strWidth / 2, drawStartY);
                  
                  // Text is centered on drawOnX, which moves one column per cell.
                  drawOnX += colWidth;
              }
          }
         // Draw line grid
         LinearGradientPaint  linePaint = new LinearGradientPaint(0, 0, 0, colHeight-1, lineFractions, lineColors);

         // Draw header separator lines
         g2d.setColor(ColoredButtonUtil.white200);
         // Three horizontal lines at the bottom of the header row separate it from the dates.
         g2d.drawLine(0, colHeight-2, width, colHeight-2);
         g2d.setColor(ColoredButtonUtil.white100);
         g2d.drawLine(0, colHeight-3, width, colHeight-3);
         g2d.setColor(ColoredButtonUtil.black170);
         g2d.drawLine(0, colHeight-1, width, colHeight-1);
         // Vertical lines only between columns and only in the header row: four lines at x =
         // colWidth through 4 × colWidth.
         g2d.setPaint(linePaint);
         
         // Draw linear gradient vertical lines
         for(int i = 1; i<TOTAL_DAYS_OF_WEEKS; i++)
         {
            int x =  i*colWidth;
            g2d.drawLine(x, 0, x, colHeight-2);
         }
         g2d.dispose();
      }

      /**
       * When disabled, a white copy one pixel down and right gives the text an etched look.
       */
      private void drawString(Graphics g, String text, int x, int y, Color enabled, Color disabled)
      {
          if (isEnabled())
          {
              g.setColor(enabled);
              g.drawString(text, x, y);
          }
          else
          {
              g.setColor(Color.WHITE);
              g.drawString(text, x + 1, y + 1);
              g.setColor(disabled);
              g.drawString(text, x, y);
          }
      }

      private void setRowAndColumnHeights(Font font)
      {
        // header is null if setFont is reached while JPanel's constructor installs the UI, because
        // field initializers have not run yet.
        if(header==null)
          return;
        
        fontMetrics = getFontMetrics(font);

        int maxWidth = 0;
        int maxHeight = fontMetrics.getHeight();
        for (int i = 0; i < header.length; i++)
        {
            String str = header[i];
            int strWidth = fontMetrics.stringWidth(str);

            if (strWidth > maxWidth)
            {
                maxWidth = strWidth;
            }
        }
        // Width is the widest header label plus four insets, height the font height plus two
        // insets. Example: widest label 20, inset 2 and font height 15 give cells of 28 by 19.
        minColWidth = colWidth = maxWidth + (getInsetSize() * 4);
        colHeight = maxHeight + (getInsetSize() * 2);

        // This also resets colWidth to the minimum, discarding any width taken from a larger
        // preferred size.
        setPerferedSizeFromColAndRowSize();
      }

      /**
       * Goes through the overridden setPreferredSize, which leaves colWidth alone because this
       * width equals the minimum.
       */
      private void setPerferedSizeFromColAndRowSize()
      {
        Dimension dim = new Dimension(colWidth * TOTAL_DAYS_OF_WEEKS, colHeight * TOTAL_WEEKS_OF_MONTH);
        setPreferredSize(dim);
      }

      /**
       * Returns the day of year of the 1st minus the 1st's weekday number, with Sunday counted as
       * 8, so adding 2 for column 0 lands on a Monday. Example: Sun 1 Sep 2024 gives the 1st minus
       * 8, so row 1 starts Mon 26 Aug and the whole first row is August.
       */
      private int startOfMonth(GregorianCalendar gc)
      {
          GregorianCalendar cal = new NCalendar(gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH), 1);
          cal.setTimeZone(metalsCalender.getTimeZone());

          int sow = startOfWeek(gc);
          if (sow <= 1)      // SUNDAY = 1 in NCalendar
              sow = 8;

          return cal.get(GregorianCalendar.DAY_OF_YEAR) - sow;
      }

      /**
       * Weekday of the 1st of gc's month in metalsCalender's time zone.
       */
      private int startOfWeek(GregorianCalendar gc)
      {
          GregorianCalendar cal = new NCalendar(gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH), 1);
          cal.setTimeZone(metalsCalender.getTimeZone());
          return cal.get(GregorianCalendar.DAY_OF_WEEK);
      }

      /**
       * Both helpers set a day of year on a clone of mCalendar and read back one field, leaving
       * mCalendar itself unchanged.
       */
      private int dayOfMonthOfDayOfYear(int dayOfYear)
      {
          GregorianCalendar cal = (GregorianCalendar) mCalendar.clone();
          cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
          return cal.get(Calendar.DAY_OF_MONTH);
      }
      private int monthOfMonthOfDayOfYear(int dayOfYear)
      {
          GregorianCalendar cal = (GregorianCalendar) mCalendar.clone();
          cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
          return cal.get(Calendar.MONTH);
      }

      /**
       * Pixel offset of the slide. Example: fraction 0.5 on a width of 201 gives 100.
       */
      private int getCenter(float fraction)
      {
          return (int) (getWidth() * fraction);
      }

      // Implementation of the TimingTarget interface
      public void begin()
      {
          animFraction = 0.0f;
      }

      /**
       * Sets the final state only; the next repaint shows the new month alone.
       */
      public void end()
      {
          animFraction = 1.0f;
          drawState = DrawState.STATIC;
      }

      public void repeat()
      {
          // no-op
      }

      /**
       * Each tick stores the fraction and repaints, which redraws the two images at their new
       * split.
       */
      public void timingEvent(float fraction)
      {
          animFraction = fraction;
          repaint();
      }


    } //MonthPanel
    
    /**
     * Shared by every MonthItem; each one sets the formatter's calendar to its prompt's calendar
     * before formatting.
     */
    final static SimpleDateFormat formatter = new SimpleDateFormat("yyyy MMM");

    /**
     * Side-list entry wrapping one THIRD_WED prompt; JList shows its toString text.
     */
    private class MonthItem
    {
      private LMEPrompt prompt;
      String outStr = null;
      
      public MonthItem(LMEPrompt prompt)
      {
        this.prompt = prompt;
      }
      public LMEPrompt getPrompt()
      {
        return prompt;
      }
      
      public String toString()
      {
        // The text is made once and cached; with a null prompt nothing is cached and null is
        // returned each time.
        if(outStr == null)
        {
          if(prompt != null)
          {
            GregorianCalendar cal = metalsCalender.getPromptCalendar(prompt);
            formatter.setCalendar(cal);

            outStr = formatter.format(cal.getTime());
          }
        }
        return outStr;
      }
    }

    /**
     * Compares instants from month1Panel's date through month4Panel's date, each on the same day
     * and time as the row's date, not month boundaries. Example: with the row on 15 Mar, the range
     * runs from 15 Mar to 15 Jun, so 10 Mar is outside it.
     */
    public boolean isVisibleDate(GregorianCalendar cal)
    {
      long startTime = month1Panel.mCalendar.getTimeInMillis();
      long endTime = month4Panel.mCalendar.getTimeInMillis();
      long calTime = cal.getTimeInMillis();
      
      return (calTime >= startTime && calTime <= endTime);
    }

}
