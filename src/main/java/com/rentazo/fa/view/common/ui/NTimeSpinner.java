/*
 * Provides a Swing time-entry panel: a JSpinner whose editor is a masked text field that accepts
 * hour, minute, optional second and AM/PM characters position by position, plus an optional
 * calendar-page button that carries a day of month when the panel holds a full date. Keystrokes
 * reach MyDocument, which checks each character against the positional ValidChars table and
 * refills deleted spots from the display mask. commitEdit then parses the text against the
 * NVTimeFormatEnum patterns and fires a "value" change, which MyDateEditor turns into a new
 * spinner value through setDateTimeFromTimeField. Spinner arrows commit the text first and then
 * step whichever calendar field the caret sits in. The shared lastCalendar field holds the year,
 * month and day that getCalendar and setDateTimeFromTimeField lay over the parsed time. A null
 * date shows as empty text while the spinner model still holds the current time.
 */
package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.TimeButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.Util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.PlainDocument;

/**
 * Public surface: setDate and setCalendar push a value in, getDate and getCalendar read one back,
 * and null on either side means no time has been entered.
 */
public class NTimeSpinner extends JPanel
{
   /**
    * Label of the single popup menu item, offered only when supportsNow is set.
    */
   private static final String NOW = "Now";
   /**
    * Each display pattern must match its mask in length and colon positions, because
    * MyDocument.remove copies mask characters back by index: "HH:mm:ss" and "__:__:__" are both
    * eight characters long.
    */
   private static final String DISPLAY_PATTERN_NO_SECONDS = "HH:mm";
   private static final String DISPLAY_PATTERN_SECONDS = "HH:mm:ss";
   private static final String DISPLAY_MASK_NO_SECONDS = "__:__";
   private static final String DISPLAY_MASK_SECONDS = "__:__:__";
   /**
    * Action keys that the TimeTextField constructor binds to Tab and Shift+Tab.
    */
   private static final String TAB_ACTION_NAME = "tabKey";
   private static final String BACKTAB_ACTION_NAME = "backTabKey";
   /**
    * These are the standard text-editor action names for Delete and Backspace, so putting new
    * actions under them in the ActionMap routes both keys through DeleteAction and
    * BackspaceAction.
    */
   private static final String DELETE_ACTION = "delete-next";
   private static final String BACKSPACE_ACTION = "delete-previous";
   private static final Color NOW_LABEL_COLOR = new Color(32, 64, 180);
   /**
    * Icon size used only when sizingField is null.
    */
   private static final int DEFAULT_IMAGE_HEIGHT = 18;
   private static final int DEFAULT_IMAGE_WIDTH = 18;

   /**
    * Formatters are kept per thread because a SimpleDateFormat holds mutable state; getToolTipText
    * also changes their time zone, so it sets the default zone back after each use. This one is
    * used when hasDate is set.
    */
   private static final ThreadLocal<DateFormat> dateTimeFormat = new ThreadLocal<DateFormat>()
   {
      @Override
      protected DateFormat initialValue()
      {
         return new SimpleDateFormat("MMM d,  h:mm:ss a  z");
      }
   };
   /**
    * Tooltip formatter for a time-only field that shows seconds.
    */
   private static final ThreadLocal<DateFormat> HHMMSSTimeFormat = new ThreadLocal<DateFormat>()
   {
      @Override
      protected DateFormat initialValue()
      {
         return new SimpleDateFormat("h:mm:ss a  z");
      }
   };
   /**
    * Tooltip formatter for a time-only field without seconds.
    */
   private static final ThreadLocal<DateFormat> HHMMTimeFormat = new ThreadLocal<DateFormat>()
   {
      @Override
      protected DateFormat initialValue()
      {
         return new SimpleDateFormat("h:mm a  z");
      }
   };

   /**
    * displayPattern and displayMask are replaced together in the constructor, so both always
    * follow showSeconds.
    */
   private String displayPattern = DISPLAY_PATTERN_SECONDS;
   private String displayMask = DISPLAY_MASK_SECONDS;
   private JSpinner timeSpinner = null;
   /**
    * Assigned after the spinner model is built; the model's overrides read it only while stepping,
    * by which time it is set.
    */
   private MyDateEditor timeSpinnerEditor = null;
   /**
    * Filled in by the MyDocument constructor and read by MyDocument, TabAction and BackTabAction.
    */
   private ValidChars validChars = null;
   private boolean showSeconds = true;
   /**
    * With hasDate, a date button is added and getCalendar keeps the year, month and day from
    * lastCalendar over the day that parsing the text yields.
    */
   private boolean hasDate = false;
   /**
    * Gates the right-click "Now" menu of the text field.
    */
   private boolean supportsNow = false;
   /**
    * Created by MyDateEditor, laid over the text field and left hidden.
    */
   private JLabel nowLabel = null;
   /**
    * Only whether this is null is tested: when set, typing the last character or tabbing past the
    * last colon moves focus on with transferFocus.
    */
   private Component autoTabOutComponent = null;
   /**
    * Read only by the tooltip, which adds the time in this zone when its display name differs from
    * the local one.
    */
   private TimeZone exchangeTimeZone = null;
   private MyDateTimeButton timeButton = null;
   /**
    * Date part of the current value, or null when no value is set; replaced on every setDate and
    * text commit.
    */
   private GregorianCalendar lastCalendar = null;

   /**
    * Time-only panel, with no date button.
    */
   public NTimeSpinner(boolean showSeconds)
   {
      this(showSeconds, false);
   }

   public NTimeSpinner(boolean showSeconds, boolean hasDate)
   {
      this.showSeconds = showSeconds;
      this.hasDate = hasDate;
      if (showSeconds)
      {
         displayMask = DISPLAY_MASK_SECONDS;
         displayPattern = DISPLAY_PATTERN_SECONDS;
      } else
      {
         displayMask = DISPLAY_MASK_NO_SECONDS;
         displayPattern = DISPLAY_PATTERN_NO_SECONDS;
      }

      timeSpinner = new JSpinner();
      // Unbounded date model starting at HOUR; each override below chooses the step field again
      // from the caret before stepping.
      timeSpinner.setModel(new SpinnerDateModel(new Date(), null, null, Calendar.HOUR)
      {
         @Override
         public Object getNextValue()
         {
            // Caret and field are read before commitEdit, which rewrites the text through
            // setDateValue and can move the caret; the position is put back afterwards. Example:
            // caret 4 in "14:30:15" gives MINUTE, so Up yields 14:31:15.
            int position = timeSpinnerEditor.getCaretPosition();
            int calendarField = timeSpinnerEditor.getCalendarField(position);

            try
            {
               timeSpinnerEditor.commitEdit();
            } catch (ParseException e)
            {
               e.printStackTrace();
            }
            timeSpinnerEditor.setCaretPosition(position);
            // getCalendarField returns MILLISECOND for empty text or an out-of-range caret, a
            // one-millisecond step that the display mostly hides because it zeroes milliseconds.
            super.setCalendarField(calendarField);
            return super.getNextValue();
         }

         @Override
         public Object getPreviousValue()
         {
            int position = timeSpinnerEditor.getCaretPosition();
            int calendarField = timeSpinnerEditor.getCalendarField(position);

            try
            {
               timeSpinnerEditor.commitEdit();
            } catch (ParseException e)
            {
               e.printStackTrace();
            }
            timeSpinnerEditor.setCaretPosition(position);
            super.setCalendarField(calendarField);
            return super.getPreviousValue();
         }
      });
      // Built after the model because its constructor reads the spinner's value and model and
      // registers itself as a change listener.
      timeSpinnerEditor = new MyDateEditor(timeSpinner, showSeconds);
      timeSpinner.setEditor(timeSpinnerEditor);
      if (hasDate)
      {
         timeButton = new MyDateTimeButton();

         // Spinner column grows; the button column takes the button's own width.
         setLayout(new FormLayout("fill:default:grow, fill:default", "fill:pref:grow"));
         add(timeSpinner, "1,1");
         add(timeButton, "2,1");
      } else
      {
         setLayout(new FormLayout("fill:default:grow", "fill:pref:grow"));
         add(timeSpinner, "1,1");
      }

      // Together these leave lastCalendar null, the text empty and the spinner model holding the
      // current time, since setDate(null) stores new Date() in the model.
      setDate(new Date());
      setDate(null);
   }


   /**
    * Button beside the spinner when hasDate is set; its face is a drawn calendar page with the day
    * of month from lastCalendar drawn over it, and its size comes from sizingField rather than
    * from its own text.
    */
   private class MyDateTimeButton extends TimeButton
   {
      private Icon baseImageIcon;
      private Icon rollOverImageIcon;
      private int imageHeight = -1;
      private int imageWidth = -1;
      /**
       * Gap between the button's size and the icon's size on each side: 3 pixels under Nimbus, 2
       * otherwise.
       */
      private Insets imageInsets = new Insets(0, 0, 0, 0);
      /**
       * Never added to a container; its preferred size for the text "25 " drives getPreferredSize
       * and the icon size, so the button does not change width as the day number changes.
       */
      private JButton sizingField = new JButton("25 ");
      /**
       * Explicit answer for wantsNow; null means derive it from whether the spinner holds a date.
       */
      Boolean wantsNow = null;

      public MyDateTimeButton()
      {
         super(true);

         setSeconds(NTimeSpinner.this.showSeconds);

         if (LAFSettings.isNimbusLookAndFeel())
         {
            imageInsets.top = 3;
            imageInsets.bottom = 3;
            imageInsets.left = 3;
            imageInsets.right = 3;
         } else
         {
            imageInsets.top = 2;
            imageInsets.bottom = 2;
            imageInsets.left = 2;
            imageInsets.right = 2;
         }

         // sizingField gets the same settings as this button so that it measures the same way.
         initButtonSettings(this);
         initButtonSettings(sizingField);
         initScaledImages();

         // Icons are rebuilt at the new size whenever the button is resized.
         addComponentListener(new ComponentAdapter()
         {
            @Override
            public void componentResized(ComponentEvent e)
            {
               initScaledImages();
            }
         });
      }

      /**
       * Both text and icon are centered at the same spot with no gap, so the day number is painted
       * on top of the calendar page.
       */
      private void initButtonSettings(JButton button)
      {
         button.setIconTextGap(0);
         button.setVerticalAlignment(SwingConstants.CENTER);
         button.setVerticalTextPosition(SwingConstants.CENTER);
         button.setHorizontalAlignment(SwingConstants.CENTER);
         button.setHorizontalTextPosition(SwingConstants.CENTER);
         button.setForeground(Color.BLACK);
         NSwingUtils.setMargin(button, new java.awt.Insets(1, 1, 1, 1));
      }

      /**
       * If setFont is reached from the superclass constructor, field initializers have not run yet
       * and sizingField is still null, hence the guard.
       */
      @Override
      public void setFont(Font font)
      {
         super.setFont(font);
         if (sizingField != null)
         {
            sizingField.setFont(font);
            initScaledImages();
         }
      }

      /**
       * Seeds the superclass with the spinner's current calendar, or the current time when the
       * spinner is empty, before delegating the action to it.
       */
      public void actionPerformed(ActionEvent e)
      {
         setTitle(null);
         GregorianCalendar calendar = NTimeSpinner.this.getCalendar();
         if (calendar == null)
         {
            calendar = new GregorianCalendar();
         }

         super.setCalendar(calendar);

         super.actionPerformed(e);
         repaint();
      }

      /**
       * Pushes the chosen value into the spinner before the superclass sees it;
       * NTimeSpinner.setCalendar goes through setDate, which replaces lastCalendar with a fresh
       * calendar for the same instant and refreshes the day text.
       */
      @Override
      public void setCalendar(GregorianCalendar calendar)
      {
         if (calendar == null)
         {
            lastCalendar = null;
         } else
         {
            // A separate calendar object, so later changes to the caller's calendar do not reach
            // lastCalendar.
            lastCalendar = new GregorianCalendar();
            lastCalendar.setTimeInMillis(calendar.getTimeInMillis());
         }
         NTimeSpinner.this.setCalendar(calendar);
         super.setCalendar(calendar);
         initCalendarText(lastCalendar);
      }

      /**
       * Shows a single space when there is no date, otherwise the day of month, for example "7"
       * for the seventh.
       */
      public void initCalendarText(GregorianCalendar calendar)
      {
         if (calendar == null)
         {
            super.setText(" ");
         } else
         {
            int date = calendar.get(Calendar.DATE);
            super.setText(Integer.toString(date));
         }
      }

      /**
       * Ignores all text set from outside, including any from TimeButton; only initCalendarText
       * changes the label, through super.setText.
       */
      public void setText(String text)
      {
      }

      /**
       * Without an explicit wantsNow value, reports true exactly when the spinner holds no date.
       */
      public boolean wantsNow()
      {
         if (wantsNow == null)
         {
            Date date = NTimeSpinner.this.getDate();
            return date == null;
         }
         return wantsNow.booleanValue();
      }

      public boolean isNow()
      {
         Date date = NTimeSpinner.this.getDate();
         return date == null;
      }

      /**
       * Width is raised to the height so the button is at least square; a sizing size of 20x24
       * gives 24x24.
       */
      @Override
      public Dimension getPreferredSize()
      {
         Dimension pref = super.getPreferredSize();
         if (sizingField != null)
         {
            pref = sizingField.getPreferredSize();
         }
         if (pref.width < pref.height)
         {
            pref.width = pref.height;
         }
         return pref;
      }

      @Override
      public Dimension getMinimumSize()
      {
         // Minimum equals preferred so layouts do not squeeze the icon.
         return getPreferredSize();
      }

      /**
       * Icon size is the larger of the sizing button's preferred size and the current size, minus
       * imageInsets; a 28x24 preferred size with a 28x30 current size under Nimbus gives a 22x24
       * icon. The -1 checks make the first call build icons; after that they are rebuilt only when
       * the size changes.
       */
      private void initScaledImages()
      {
         try
         {
            int h = DEFAULT_IMAGE_HEIGHT;
            int w = DEFAULT_IMAGE_WIDTH;

            if (sizingField != null)
            {
               Dimension sizingPref = sizingField.getPreferredSize();
               int prefH = sizingPref.height;
               int prefW = sizingPref.width;
               Dimension dim = getSize();
               if (dim.height > prefH)
               {
                  prefH = dim.height;
               }
               if (dim.width > prefW)
               {
                  prefW = dim.width;
               }
               h = prefH - (imageInsets.top + imageInsets.bottom);
               w = prefW - (imageInsets.left + imageInsets.right);
            }

            if (imageHeight == -1 || imageHeight != h
                || imageWidth == -1 || imageWidth != w)
            {
               imageHeight = h;
               imageWidth = w;

               baseImageIcon = new CalendarPageIcon(LookAndFeelUtil.isSquareCornersLAF(), false, w, h);
               rollOverImageIcon = new CalendarPageIcon(LookAndFeelUtil.isSquareCornersLAF(), true, w, h);
            }
         } catch (Exception e)
         {
            // A failure is printed and any icons built earlier are applied below.
            e.printStackTrace();
         }
         // Skipped when no icon pair has been built yet.
         if (baseImageIcon != null && rollOverImageIcon != null)
         {
            setDisabledIcon(baseImageIcon);
            setRolloverIcon(rollOverImageIcon);
            setIcon(baseImageIcon);
         }
      }
   }

   /**
    * Paints a calendar page: a filled page with a colored bar across its top; isRollOver picks a
    * second pair of colors for the rollover state.
    */
   private static class CalendarPageIcon implements Icon, SwingConstants
   {
      private boolean isSquare = false;
      private int width = 64;
      private int height = 64;
      private Color redBar = null;
      private Color pageColor = null;

      public CalendarPageIcon(boolean isSquare, boolean isRollOver, int w, int h)
      {
         this.isSquare = isSquare;
         width = w;
         height = h;
         if (isRollOver)
         {
            redBar = new Color(255, 89, 86);
            pageColor = new Color(240, 230, 210);
         } else
         {
            redBar = new Color(224, 107, 97);
            pageColor = new Color(234, 235, 236);
         }
      }

      public int getIconHeight()
      {
         return height;
      }

      public int getIconWidth()
      {
         return width;
      }

      /**
       * Page shape depends on the look and feel: a square outlined page under Nimbus with
       * square-corner settings, otherwise a rounded page.
       */
      public void paintIcon(Component c, Graphics g, int x, int y)
      {
         Graphics2D g2d = (Graphics2D) g;
         g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

         // Bar height is 18 percent of the icon height in integer math; a 16-pixel icon gives
         // 16*18/100 = 2 rows.
         int barH = height * 18 / 100;
         if (LAFSettings.isNimbusLookAndFeel() && isSquare)
         {
            g.setColor(pageColor);
            g.fillRect(x, y, width, height);

            // Outline is drawn one pixel inside so it stays within width by height.
            g.setColor(ColorConstants.black20);
            g.drawRect(x, y, width - 1, height - 1);

            g.setColor(redBar);
            Composite old = g2d.getComposite();
            // Divider line at the bottom of the bar at 30 percent opacity; the old composite is
            // restored so later painting is not faded.
            g2d.setComposite(AlphaComposite.SrcOver.derive(.3f));
            g.drawLine(x, y + barH, x + width - 1, y + barH);
            g2d.setComposite(old);

            Shape prevClip = g.getClip();

            // clipRect intersects the current clip, so this fill with the bar color covers only
            // the top barH rows; the previous clip is restored after.
            g.clipRect(x, y, width, barH);
            g.fillRect(x, y, width, height);

            g.setClip(prevClip);
         } else
         {
            // Corner arc is 5 under Nimbus and 4 under other looks and feels.
            int arc = 5;
            if (!LAFSettings.isNimbusLookAndFeel())
            {
               arc = 4;
            }

            g.setColor(pageColor);
            g.fillRoundRect(x, y, width, height, arc, arc);

            g.setColor(redBar);
            Composite old = g2d.getComposite();
            g2d.setComposite(AlphaComposite.SrcOver.derive(.3f));
            g.drawLine(x, y + barH, x + width - 1, y + barH);
            g2d.setComposite(old);

            Shape prevClip = g.getClip();

            g.clipRect(x, y, width, barH);
            g.fillRoundRect(x, y, width, height, arc, arc);

            g.setClip(prevClip);
         }
      }
   }

   /**
    * Passes the state to the spinner and, when hasDate created it, to the date button.
    */
   @Override
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      if (timeButton != null)
      {
         timeButton.setEnabled(enabled);
      }
      timeSpinner.setEnabled(enabled);
   }

   public boolean isShowSeconds()
   {
      return showSeconds;
   }

   public JSpinner getSpinner()
   {
      return timeSpinner;
   }

   /**
    * The editable field inside the spinner's editor.
    */
   public JTextField getTextField()
   {
      return timeSpinnerEditor.getTimeTextField();
   }

   public boolean isSupportsNow()
   {
      return supportsNow;
   }

   public void setSupportsNow(boolean supportsNow)
   {
      this.supportsNow = supportsNow;
   }

   /**
    * Converts through milliseconds to a Date; a null calendar clears the value.
    */
   public void setCalendar(GregorianCalendar calendar)
   {
      Date date = null;
      if (calendar != null)
      {
         long millis = calendar.getTimeInMillis();
         date = new Date(millis);
      }
      setDate(date);
   }

   /**
    * Starts from the time parsed out of the text, which stringToDate puts on today's date, then
    * with hasDate replaces year, month and day from lastCalendar. Example: lastCalendar on day D
    * and text "09:15:00" give day D at 09:15:00. Empty text gives null.
    */
   public GregorianCalendar getCalendar()
   {
      GregorianCalendar calendar = null;
      Date date = timeSpinnerEditor.getDate();
      if (date != null)
      {
         calendar = new GregorianCalendar();
         calendar.setTimeInMillis(date.getTime());
      }
      if (calendar != null && hasDate && lastCalendar != null)
      {
         calendar.set(Calendar.YEAR, lastCalendar.get(Calendar.YEAR));
         calendar.set(Calendar.MONTH, lastCalendar.get(Calendar.MONTH));
         calendar.set(Calendar.DATE, lastCalendar.get(Calendar.DATE));
      }
      return calendar;
   }

   /**
    * Unlike setDateTimeFromTimeField, this replaces lastCalendar outright with the given date's
    * calendar.
    */
   public void setDate(Date date)
   {
      if (date == null)
      {
         lastCalendar = null;
         // The date model does not accept null, so it is given the current time while the text is
         // cleared; the editor is updated after setValue because the spinner's change event
         // rewrites the text from the model value.
         timeSpinner.setValue(new Date());
         timeSpinnerEditor.setDate(null);
      } else
      {
         lastCalendar = dateToCalendar(date);
         timeSpinner.setValue(date);
         timeSpinnerEditor.setDate(date);
      }
      // Refreshes the day number shown on the date button.
      if (hasDate && timeButton != null)
      {
         timeButton.initCalendarText(lastCalendar);
      }
   }

   /**
    * Reached from MyDateEditor.propertyChange after the user commits text; with hasDate it keeps
    * the year, month and day already in lastCalendar and takes only the time from the text.
    */
   private void setDateTimeFromTimeField(Date date)
   {
      if (date == null)
      {
         lastCalendar = null;
         timeSpinner.setValue(new Date());
         timeSpinnerEditor.setDate(null);
      } else
      {
         GregorianCalendar calendar = dateToCalendar(date);
         if (calendar != null && hasDate && lastCalendar != null)
         {
            calendar.set(Calendar.YEAR, lastCalendar.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, lastCalendar.get(Calendar.MONTH));
            calendar.set(Calendar.DATE, lastCalendar.get(Calendar.DATE));
         }
         lastCalendar = calendar;
         // calendar is non-null here because date is non-null.
         Date dateAdj = calendar.getTime();
         timeSpinner.setValue(dateAdj);
         timeSpinnerEditor.setDate(dateAdj);
      }
      if (hasDate && timeButton != null)
      {
         timeButton.initCalendarText(lastCalendar);
      }
   }

   /**
    * Returns null for a null date.
    */
   private GregorianCalendar dateToCalendar(Date date)
   {
      GregorianCalendar calendar = null;
      if (date != null)
      {
         calendar = new GregorianCalendar();
         calendar.setTimeInMillis(date.getTime());
      }
      return calendar;
   }

   /**
    * Same value as getCalendar, as a Date.
    */
   public Date getDate()
   {
      GregorianCalendar calendar = getCalendar();
      if (calendar == null)
      {
         return null;
      }
      return calendar.getTime();
   }

   /**
    * Re-applies the current value through setCalendar(getCalendar()); an empty field stays empty.
    */
   public void setExchangeTimeZone(TimeZone tz)
   {
      exchangeTimeZone = tz;
      setCalendar(getCalendar());
   }

   public void setFocus()
   {
      timeSpinnerEditor.timeTextField.requestFocus();
   }

   public void setAutoTabOutComponent(Component autoTabOutComponent)
   {
      this.autoTabOutComponent = autoTabOutComponent;
   }


   /**
    * Spinner editor that links the model and the text field both ways: stateChanged copies model
    * values into the text, and propertyChange copies committed text into NTimeSpinner.
    */
   class MyDateEditor extends JPanel implements ChangeListener, PropertyChangeListener
   {
      TimeTextField timeTextField = null;
      JSpinner spinner = null;

      private MyDateEditor(JSpinner jspinner, boolean showSeconds)
      {
         // Starts with no layout manager; a FormLayout is set further down.
         super(null);
         spinner = jspinner;
         timeTextField = new TimeTextField(showSeconds);

         if (!LAFSettings.isNimbusLookAndFeel())
         {
            // Outside Nimbus the field gets a 2-pixel empty border and no margin.
            timeTextField.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            timeTextField.setMargin(new Insets(0, 0, 0, 0));
         }

         timeTextField.setName("Spinner.textField");
         timeTextField.setValue(spinner.getValue());

         // Registered before the two setValue calls below, which do not fire "value"; only
         // TimeTextField.commitEdit fires it.
         timeTextField.addPropertyChangeListener(this);
         setInheritsPopupMenu(true);

         timeTextField.setValue(new Date());

         // Overlay label sharing cell 1,1 with the text field, so it covers the field when made
         // visible.
         nowLabel = new JLabel("  ( Now )")
         {
            @Override
            public void setFont(Font font)
            {
               // Every font, including one a look and feel installs, is turned into a bold italic
               // form.
               font = font.deriveFont(Font.BOLD | Font.ITALIC);
               super.setFont(font);
            }
         };

         nowLabel.setForeground(NOW_LABEL_COLOR);
         nowLabel.setVisible(false);
         nowLabel.setVerticalAlignment(JLabel.CENTER);
         nowLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));

         setLayout(new FormLayout("fill:default:grow", "fill:pref:grow"));

         add(timeTextField, "1,1");
         add(nowLabel, "1,1");

         spinner.addChangeListener(this);

         // Checked after the listeners are attached; any model other than a SpinnerDateModel
         // throws.
         if (!(spinner.getModel() instanceof SpinnerDateModel))
         {
            throw new IllegalArgumentException("model not a SpinnerDateModel");
         }
      }

      public JTextField getTimeTextField()
      {
         return timeTextField;
      }

      public int getCalendarField(int position)
      {
         return timeTextField.getCalendarField(position);
      }

      public int getCaretPosition()
      {
         return timeTextField.getCaretPosition();
      }

      public void setCaretPosition(int position)
      {
         timeTextField.setCaretPosition(position);
      }

      public void dismiss(JSpinner spinner)
      {
         spinner.removeChangeListener(this);
      }

      public JSpinner getSpinner()
      {
         return spinner;
      }

      /**
       * Component 0 is timeTextField, since it is added before nowLabel.
       */
      public JTextField getTextField()
      {
         return (JTextField) getComponent(0);
      }

      /**
       * Caret is put back only when it still fits in the new text, since setValue can change the
       * text length.
       */
      public void stateChanged(ChangeEvent e)
      {
         int position = timeTextField.getCaretPosition();
         timeTextField.setValue(spinner.getValue());
         if (position >= 0 && position <= timeTextField.getDocument().getLength())
         {
            timeTextField.setCaretPosition(position);
         }
      }

      /**
       * Acts only on "value" events; a null value from an emptied field is not passed on, so this
       * path does not clear lastCalendar. getValue commits the text again before reading it.
       */
      public void propertyChange(PropertyChangeEvent e)
      {
         if (spinner == null)
         {
            return;
         }
         String name = e.getPropertyName();

         if ("value".equals(name))
         {
            try
            {
               if (timeTextField.getValue() != null)
               {
                  NTimeSpinner.this.setDateTimeFromTimeField((Date) timeTextField.getValue());
               }
            } catch (IllegalArgumentException iae)
            {
            }
         }
      }

      /**
       * TimeTextField.commitEdit reports failure by returning false, not by throwing.
       */
      public void commitEdit() throws ParseException
      {
         timeTextField.commitEdit();
      }

      public SpinnerDateModel getModel()
      {
         return (SpinnerDateModel) getSpinner().getModel();
      }

      public void setDate(Date date)
      {
         timeTextField.setDateValue(date);
      }

      public Date getDate()
      {
         return timeTextField.getDateValue();
      }
   }

   /**
    * Masked time field: MyDocument filters keystrokes, commitEdit validates and normalizes the
    * text and fires "value", and the key actions below move between the hour, minute and second
    * groups.
    */
   private class TimeTextField extends JTextField
   {
      /**
       * One parser shared by every parse loop: each attempt swaps its pattern with applyPattern,
       * and each loop sets strict mode and restores leniency afterwards. The constructor makes it
       * lenient, so parsing runs a strict pass and then a lenient one.
       */
      private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
      /**
       * Candidate patterns in enum order; the first that parses the text wins in stringToDate and
       * getCalendarField.
       */
      private List<String> testFormats = new ArrayList<String>();
      /**
       * origText and origDate are a baseline taken on focus gain and after each valid commit: a
       * rejected entry reverts to origText, and "value" fires only when the committed text differs
       * from it.
       */
      private String origText = null;
      private Date origDate = null;
      private boolean showSeconds = false;
      private boolean includeTodaysDate = true;
      /**
       * When true, empty text commits as null instead of being tested against the patterns.
       */
      private boolean allowEmpty = true;
      /**
       * Sample labels that set a minimum preferred width for eight- and five-character times in
       * the current font.
       */
      private final JLabel dummyField = new JLabel(" 23:45:67  ");
      private final JLabel dummyField2 = new JLabel(" 23:45  ");

      public TimeTextField(boolean showSeconds)
      {
         super();
         setDocument(new MyDocument(showSeconds));
         this.showSeconds = showSeconds;
         formatter.setLenient(true);
         // Patterns containing "ss" are kept only with showSeconds, so a field without seconds
         // never parses text that includes seconds.
         for (NVTimeFormatEnum format : NVTimeFormatEnum.values())
         {
            String pattern = format.getPattern();
            if (showSeconds || pattern.lastIndexOf("ss") == -1)
            {
               testFormats.add(pattern);
            }
         }

         // Nimbus gets an extra leading space in each sample.
         if (LAFSettings.isNimbusLookAndFeel())
         {
            dummyField.setText("  23:45:67  ");
            dummyField2.setText("  23:45  ");
         }

         addFocusListener(new FocusListener()
         {
            // Records the baseline for commitEdit and puts the caret at the hour digits.
            public void focusGained(FocusEvent e)
            {
               origText = getText();
               origDate = getDateValue();
               setCaretPosition(0);
               repaint();
            }

            // Losing focus commits through the fireActionPerformed override.
            public void focusLost(FocusEvent e)
            {
               fireActionPerformed();
            }
         });

         addKeyListener(new KeyAdapter()
         {
            @Override
            public void keyReleased(KeyEvent e)
            {
               // Enter commits and fires the action; focus moves on only when the text was valid.
               // The second commit inside fireActionPerformed sees unchanged text and fires no
               // second "value".
               if (e.getKeyCode() == KeyEvent.VK_ENTER)
               {
                  boolean isValid = commitEdit();
                  fireActionPerformed();
                  if (isValid)
                  {
                     transferFocus();
                  }
               }
            }

            public void keyTyped(KeyEvent e)
            {
               // Deferred with invokeLater because key listeners run before the key bindings
               // insert the character; the later check sees the caret after the insertion.
               if (autoTabOutComponent != null && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
               {
                  SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        int len = getDocument().getLength();
                        if (getCaretPosition() == len && hasFocus())
                        {
                           transferFocus();
                        }
                     }
                  });
               }
            }
         });

         addMouseListener(new MouseAdapter()
         {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e)
            {
               checkPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
               checkPopup(e);
            }

            // Checked on both press and release because platforms report the popup trigger on
            // different events.
            public void checkPopup(MouseEvent e)
            {
               if (e.isPopupTrigger() && isEnabled() && isEditable())
               {
                  JPopupMenu pop = getPopupMenu();
                  if (pop != null && pop.getComponentCount() > 0)
                  {
                     pop.show(e.getComponent(), e.getX(), e.getY());
                  }
               }
            }
         });

         ActionMap amap = getActionMap();
         InputMap imap = getInputMap();
         Keymap kmap = getKeymap();

         // Wraps the keymap's default typed-character action so that a selection is cleared
         // through MyDocument before the character goes in.
         CharTypedAction charTypedAction = new CharTypedAction(kmap.getDefaultAction());
         kmap.setDefaultAction(charTypedAction);

         amap.put(DELETE_ACTION, new DeleteAction());
         amap.put(BACKSPACE_ACTION, new BackspaceAction());

         // Plain Tab and Shift+Tab jump between digit groups; see isManagingFocus.
         imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), TAB_ACTION_NAME);
         amap.put(TAB_ACTION_NAME, new TabAction());

         imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), BACKTAB_ACTION_NAME);
         amap.put(BACKTAB_ACTION_NAME, new BackTabAction());

         setCaretPosition(0);
         setToolTipText("time spinner");
      }

      /**
       * Field initializers run after super(), so a setFont from the superclass constructor finds
       * the sample labels still null.
       */
      public void setFont(Font font)
      {
         if (dummyField != null)
         {
            dummyField.setFont(font);
         }
         if (dummyField2 != null)
         {
            dummyField2.setFont(font);
         }
         super.setFont(font);
      }


      /**
       * Width is raised to the sample label's width for the current mode; height stays as the text
       * field computes it.
       */
      @Override
      public Dimension getPreferredSize()
      {
         Dimension pref = super.getPreferredSize();
         Dimension tmp = pref;

         if (showSeconds)
         {
            if (dummyField != null)
            {
               tmp = dummyField.getPreferredSize();
            }
         } else if (dummyField2 != null)
         {
            tmp = dummyField2.getPreferredSize();
         }
         if (tmp.width > pref.width)
         {
            pref.width = tmp.width;
         }
         return pref;
      }

      @Override
      public Dimension getMinimumSize()
      {
         return getPreferredSize();
      }

      /**
       * Built on each hover from the current text, with lastCalendar's date when hasDate, in the
       * local zone; a second time in exchangeTimeZone is appended when that zone's display name
       * differs from the calendar's.
       */
      public String getToolTipText()
      {
         String text = null;
         GregorianCalendar calendar = getCalendarValue();
         if (calendar != null)
         {
            if (lastCalendar != null && hasDate)
            {
               calendar.set(Calendar.YEAR, lastCalendar.get(Calendar.YEAR));
               calendar.set(Calendar.MONTH, lastCalendar.get(Calendar.MONTH));
               calendar.set(Calendar.DATE, lastCalendar.get(Calendar.DATE));
            }
            StringBuilder tooltip = new StringBuilder();
            DateFormat formatter = null;
            if (hasDate)
            {
               formatter = dateTimeFormat.get();
            } else if (showSeconds)
            {
               formatter = HHMMSSTimeFormat.get();
            } else
            {
               formatter = HHMMTimeFormat.get();
            }
            // The formatters are shared per thread, so the zone is set each time rather than
            // relied on from an earlier call.
            formatter.setTimeZone(TimeZone.getDefault());

            tooltip.append(formatter.format(calendar.getTime()));

            TimeZone timeZone = calendar.getTimeZone();
            if (exchangeTimeZone != null && !isSameTimeZone(exchangeTimeZone, timeZone))
            {
               GregorianCalendar exchangeCalendar = new GregorianCalendar();
               exchangeCalendar.setTimeZone(exchangeTimeZone);
               exchangeCalendar.setTimeInMillis(calendar.getTimeInMillis());
               formatter.setTimeZone(exchangeTimeZone);

               tooltip.append("  ( Exchange  ");
               tooltip.append(formatter.format(exchangeCalendar.getTime()));
               tooltip.append(" )");

               // Puts the shared formatter back on the default zone after the exchange time is
               // formatted.
               formatter.setTimeZone(TimeZone.getDefault());
            }
            if (tooltip.length() > 0)
            {
               text = tooltip.toString();
            }
         }
         return text;
      }

      /**
       * Two zones count as the same when their display names match, even if their IDs differ; two
       * nulls also match.
       */
      private boolean isSameTimeZone(TimeZone tz1, TimeZone tz2)
      {
         if (tz1 == null)
         {
            return tz2 == null;
         } else if (tz2 == null)
         {
            return false;
         }
         String tzString1 = tz1.getDisplayName();
         String tzString2 = tz2.getDisplayName();
         return Util.isEqual(tzString1, tzString2);
      }

      /**
       * Returning true makes JComponent move this field's focus traversal keys to Ctrl+Tab and
       * Ctrl+Shift+Tab, so plain Tab and Shift+Tab reach TabAction and BackTabAction.
       */
      public boolean isManagingFocus()
      {
         return true;
      }

      /**
       * Commits first, so the value reflects normalized text; empty or unparsable text gives null.
       */
      public Object getValue()
      {
         commitEdit();
         String string = getTextTrim();
         if (string == null || string.length() == 0)
         {
            return null;
         } else
         {
            try
            {
               Date date = getDateValue();
               if (date == null)
               {
                  return null;
               } else
               {
                  return date;
               }
            } catch (Exception e)
            {
            }
         }
         return null;
      }

      /**
       * A String is upper-cased and parsed; a Date is shown directly. An empty string, any other
       * type, null or a parsing exception clears the text.
       */
      public void setValue(Object value)
      {
         String text = "";
         if (value != null)
         {
            try
            {
               if (value instanceof String)
               {
                  String str = ((String) value).toUpperCase();
                  if (str.length() > 0)
                  {
                     setDateValue(stringToDate(str, includeTodaysDate));
                     return;
                  }
               } else if (value instanceof Date)
               {
                  setDateValue((Date) value);
                  return;
               }
            } catch (Exception e)
            {
            }
         }
         setText(text);
      }

      /**
       * Drops milliseconds and, without seconds, seconds: 14:30:15.250 becomes 14:30:00 in a field
       * without seconds. A null timestamp clears the text.
       */
      private void setDateValue(Date timestamp)
      {
         if (timestamp != null)
         {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(timestamp);
            calendar.set(Calendar.MILLISECOND, 0);
            if (!showSeconds)
            {
               calendar.set(Calendar.SECOND, 0);
            }
            timestamp = calendar.getTime();
         }
         setText(dateToString(timestamp));
      }

      /**
       * Parses the current text and applies the same trimming as setDateValue.
       */
      private Date getDateValue()
      {
         Date timestamp = stringToDate(getTextTrim(), includeTodaysDate);
         if (timestamp != null)
         {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(timestamp);
            calendar.set(Calendar.MILLISECOND, 0);
            if (!showSeconds)
            {
               calendar.set(Calendar.SECOND, 0);
            }
            timestamp = calendar.getTime();
         }
         return timestamp;
      }

      /**
       * Same parse and trimming as getDateValue, returned as a calendar for the tooltip.
       */
      private GregorianCalendar getCalendarValue()
      {
         GregorianCalendar calendar = null;
         Date timestamp = stringToDate(getTextTrim(), includeTodaysDate);
         if (timestamp != null)
         {
            calendar = new GregorianCalendar();
            calendar.setTime(timestamp);
            calendar.set(Calendar.MILLISECOND, 0);
            if (!showSeconds)
            {
               calendar.set(Calendar.SECOND, 0);
            }
         }
         return calendar;
      }

      /**
       * Null becomes null, which the setText override turns into empty text.
       */
      private String dateToString(Date timestamp)
      {
         if (timestamp == null)
         {
            return null;
         }
         return NVTimeFormatEnum.format(displayPattern, timestamp);
      }

      /**
       * Tries every pattern strictly, then every pattern again leniently if the parser was
       * lenient, and moves the parsed time onto today. HOUR and AM_PM are copied as a pair, so
       * 14:30 (HOUR 2, PM) becomes today at 14:30.
       */
      private Date stringToDate(String string, boolean includeTodaysDate)
      {
         if (string == null || string.length() == 0)
         {

            return null;

         }
         Date timestamp = null;

         boolean origLenient = formatter.isLenient();
         formatter.setLenient(false);
         for (String format : testFormats)
         {
            try
            {
               formatter.applyPattern(format);
               timestamp = formatter.parse(string);
               break;
            } catch (Exception e)
            {
            }
         }

         formatter.setLenient(origLenient);
         if (timestamp == null && origLenient)
         {
            for (String format : testFormats)
            {
               try
               {
                  formatter.applyPattern(format);
                  timestamp = formatter.parse(string);
                  break;
               } catch (Exception e)
               {
               }
            }
         }
         if (timestamp != null)
         {
            Calendar calendar = null;
            Calendar tmpCalendar = new GregorianCalendar();
            tmpCalendar.setTime(timestamp);

            // Otherwise the parsed time is placed on year, month and date 0.
            if (!includeTodaysDate)
            {
               tmpCalendar.set(Calendar.YEAR, 0);
               tmpCalendar.set(Calendar.DATE, 0);
               tmpCalendar.set(Calendar.MONTH, 0);
               calendar = tmpCalendar;
            } else
            {
               Calendar today = new GregorianCalendar();
               today.set(Calendar.HOUR, tmpCalendar.get(Calendar.HOUR));
               today.set(Calendar.MINUTE, tmpCalendar.get(Calendar.MINUTE));
               today.set(Calendar.SECOND, tmpCalendar.get(Calendar.SECOND));
               today.set(Calendar.AM_PM, tmpCalendar.get(Calendar.AM_PM));
               calendar = today;
            }
            calendar.set(Calendar.MILLISECOND, 0);
            if (!showSeconds)
            {
               calendar.set(Calendar.SECOND, 0);
            }
            timestamp = calendar.getTime();
         } else
         {
            return null;
         }
         return timestamp;
      }

      /**
       * Finds which Calendar field the caret is in by formatting the parsed time with a
       * FieldPosition per field. With pattern HH:mm:ss and text "14:30:15", hours span 0-2,
       * minutes 3-5 and seconds 6-8, so caret 4 gives MINUTE.
       */
      int getCalendarField(int caretPosition)
      {
         int defaultField = Calendar.HOUR;
         int field = -1;
         String value = getText();
         if (caretPosition < 0 ||
             (value != null && caretPosition > value.length()))
         {
            // A caret outside the text is reset to 0, and MILLISECOND keeps the next step almost
            // invisible.
            setCaretPosition(0);
            return Calendar.MILLISECOND;
         }

         if (isTextEmpty())
         {
            // JTextField has no setDate, so this is NTimeSpinner.setDate: an empty field is filled
            // with the current time before stepping.
            setDate(new Date());
            setCaretPosition(0);
            return Calendar.MILLISECOND;
         }

         boolean lenient = formatter.isLenient();
         formatter.setLenient(false);
         for (String format : testFormats)
         {
            try
            {
               formatter.applyPattern(format);
               Date date = formatter.parse(value);
               StringBuffer buffer = new StringBuffer();
               FieldPosition ssField = new FieldPosition(DateFormat.SECOND_FIELD);
               FieldPosition mmField = new FieldPosition(DateFormat.MINUTE_FIELD);
               FieldPosition hh0Field = new FieldPosition(DateFormat.HOUR0_FIELD);
               FieldPosition hh1Field = new FieldPosition(DateFormat.HOUR1_FIELD);
               FieldPosition hh2Field = new FieldPosition(DateFormat.HOUR_OF_DAY0_FIELD);
               FieldPosition hh3Field = new FieldPosition(DateFormat.HOUR_OF_DAY1_FIELD);
               FieldPosition amPmField = new FieldPosition(DateFormat.AM_PM_FIELD);

               // Each format call fills one FieldPosition; the buffer is cleared between calls so
               // every index refers to the same formatted string.
               formatter.format(date, buffer, ssField);
               buffer.setLength(0);
               formatter.format(date, buffer, mmField);
               buffer.setLength(0);
               formatter.format(date, buffer, hh0Field);
               buffer.setLength(0);
               formatter.format(date, buffer, hh1Field);
               buffer.setLength(0);
               formatter.format(date, buffer, hh2Field);
               buffer.setLength(0);
               formatter.format(date, buffer, hh3Field);
               buffer.setLength(0);
               formatter.format(date, buffer, amPmField);

               int pfield = -1;

               // Checks run in order and a later match overwrites an earlier one; the four hour
               // checks cover whichever hour letter the pattern uses.
               if (caretPosition >= ssField.getBeginIndex() &&
                   caretPosition < ssField.getEndIndex())
               {
                  field = Calendar.SECOND;
                  pfield = DateFormat.SECOND_FIELD;
               }
               if (caretPosition >= mmField.getBeginIndex() &&
                   caretPosition < mmField.getEndIndex())
               {
                  field = Calendar.MINUTE;
                  pfield = DateFormat.MINUTE_FIELD;
               }
               if (caretPosition >= hh0Field.getBeginIndex() &&
                   caretPosition < hh0Field.getEndIndex())
               {
                  field = Calendar.HOUR;
                  pfield = DateFormat.HOUR0_FIELD;
               }
               if (caretPosition >= hh1Field.getBeginIndex() &&
                   caretPosition < hh1Field.getEndIndex())
               {
                  field = Calendar.HOUR;
                  pfield = DateFormat.HOUR1_FIELD;
               }
               if (caretPosition >= hh2Field.getBeginIndex() &&
                   caretPosition < hh2Field.getEndIndex())
               {
                  field = Calendar.HOUR;
                  pfield = DateFormat.HOUR_OF_DAY0_FIELD;
               }
               if (caretPosition >= hh3Field.getBeginIndex() &&
                   caretPosition < hh3Field.getEndIndex())
               {
                  field = Calendar.HOUR;
                  pfield = DateFormat.HOUR_OF_DAY1_FIELD;
               }
               if (caretPosition >= amPmField.getBeginIndex() &&
                   caretPosition < amPmField.getEndIndex())
               {
                  field = Calendar.AM_PM;
                  pfield = DateFormat.AM_PM_FIELD;
               }

               // A caret just after a non-empty field selects it: in "14:30:15", caret 2 gives
               // HOUR, 5 gives MINUTE and 8 gives SECOND.
               if (field == -1)
               {
                  if (caretPosition == ssField.getEndIndex() &&
                      ssField.getBeginIndex() != ssField.getEndIndex())
                  {
                     field = Calendar.SECOND;
                     pfield = DateFormat.SECOND_FIELD;
                  }
                  if (caretPosition == mmField.getEndIndex() &&
                      mmField.getBeginIndex() != mmField.getEndIndex())
                  {
                     field = Calendar.MINUTE;
                     pfield = DateFormat.MINUTE_FIELD;
                  }
                  if (caretPosition == hh0Field.getEndIndex() &&
                      hh0Field.getBeginIndex() != hh0Field.getEndIndex())
                  {
                     field = Calendar.HOUR;
                     pfield = DateFormat.HOUR0_FIELD;
                  }
                  if (caretPosition == hh1Field.getEndIndex() &&
                      hh1Field.getBeginIndex() != hh1Field.getEndIndex())
                  {
                     field = Calendar.HOUR;
                     pfield = DateFormat.HOUR1_FIELD;
                  }
                  if (caretPosition == hh2Field.getEndIndex() &&
                      hh2Field.getBeginIndex() != hh2Field.getEndIndex())
                  {
                     field = Calendar.HOUR;
                     pfield = DateFormat.HOUR_OF_DAY0_FIELD;
                  }
                  if (caretPosition == hh3Field.getEndIndex() &&
                      hh3Field.getBeginIndex() != hh3Field.getEndIndex())
                  {
                     field = Calendar.HOUR;
                     pfield = DateFormat.HOUR_OF_DAY1_FIELD;
                  }
                  if (caretPosition == amPmField.getEndIndex() &&
                      amPmField.getBeginIndex() != amPmField.getEndIndex())
                  {
                     field = Calendar.AM_PM;
                     pfield = DateFormat.AM_PM_FIELD;
                  }
               }

               // Only the first pattern that parses the text is used.
               break;
            } catch (Exception e)
            {
            }
         }
         formatter.setLenient(lenient);

         // Unparsable text, or a caret on no field, falls back to HOUR.
         if (field == -1)
         {
            field = defaultField;
         }
         return field;
      }


      /**
       * Empty or null text counts as a match; otherwise runs the same strict-then-lenient passes
       * as stringToDate.
       */
      private boolean isAnyFormatMatching(String value)
      {
         boolean match = false;
         if (value == null || value.length() == 0)
         {
            return true;
         }
         boolean origLenient = formatter.isLenient();
         formatter.setLenient(false);
         for (String format : testFormats)
         {
            try
            {
               formatter.applyPattern(format);
               formatter.parse(value);
               match = true;
               break;
            } catch (Exception e)
            {
            }
         }
         formatter.setLenient(origLenient);
         if (!match && origLenient)
         {
            for (String format : testFormats)
            {
               try
               {
                  formatter.applyPattern(format);
                  formatter.parse(value);
                  match = true;
                  break;
               } catch (Exception e)
               {
               }
            }
         }
         return match;
      }


      /**
       * Validates the text against the patterns: bad text is reverted to origText with a beep and
       * returns false; good text is rewritten in the display pattern. After a valid commit the
       * baseline is moved and "value" fires if the text changed.
       */
      private boolean commitEdit()
      {
         boolean isValid = true;
         Date prevDate = origDate;
         String prevText = origText;

         String text = getTextTrim();
         // With allowEmpty, text that is empty or holds only mask characters is cleared instead of
         // being parsed.
         if ((text != null && text.length() != 0) || !allowEmpty)
         {

            if (!isAnyFormatMatching(text))
            {
               setText(origText);
               Toolkit.getDefaultToolkit().beep();
               isValid = false;
            } else
            {
               // Rewrites valid text in displayPattern, for example filling unentered seconds with
               // zeros.
               setDateValue(getDateValue());
            }

         } else
         {
            setText("");
            setDateValue(null);
         }
         if (isValid)
         {
            origText = getText();
            origDate = getDateValue();

            // The event is tied to a change in text, not in the parsed date.
            if (Util.notEqual(prevText, origText))
            {
               firePropertyChange("value", prevDate, origDate);
            }
         }
         return isValid;
      }


      /**
       * Commits before any action listener runs, so listeners see normalized text.
       */
      protected void fireActionPerformed()
      {
         commitEdit();
         super.fireActionPerformed();
      }


      /**
       * Foreground follows editability, using the look and feel's normal or disabled text color.
       */
      public void setEditable(boolean flag)
      {
         super.setEditable(flag);
         setForeground(getTextFgColor());
      }


      /**
       * Null becomes empty text, and surrounding spaces are trimmed.
       */
      public void setText(String t)
      {
         if (t != null)
         {
            t = t.trim();
         } else
         {
            t = "";
         }
         super.setText(t);
      }

      /**
       * Strips underscores, spaces and colons and passes the rest to Util.isEmpty, so the bare
       * mask "__:__:__" reduces to an empty remainder.
       */
      public boolean isTextEmpty()
      {
         String str = super.getText();
         if (str != null)
         {
            str = str.replaceAll("_", "");
            str = str.replaceAll(" ", "");
            str = str.replaceAll(":", "");
            str = str.trim();
         }
         return Util.isEmpty(str);
      }

      /**
       * Returns null for empty text; otherwise makes the text parseable. Example: "2_:3_ p"
       * becomes "20:30P" once underscores are zeroed and spaces removed, then "20:30 P", then
       * "20:30 PM".
       */
      public String getTextTrim()
      {
         String text = null;
         if (!isTextEmpty())
         {
            text = super.getText();
            text = text.trim().toUpperCase();
            text = text.replaceAll("_", "0");
            text = text.replaceAll(" ", "");
            text = text.replaceAll("A", " A");
            text = text.replaceAll("P", " P");
            if (text.endsWith("P") || text.endsWith("A"))
            {
               text = text + "M";
            }
         }
         return text;
      }

      /**
       * A new menu on each trigger, and none without supportsNow; "Now" only clears the text, and
       * the clear is committed later on Enter or focus loss.
       */
      private JPopupMenu getPopupMenu()
      {
         JPopupMenu popupMenu = null;
         if (supportsNow)
         {
            popupMenu = new JPopupMenu();
            JMenuItem menuItem = new JMenuItem(NOW);
            menuItem.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  setDateValue(null);
               }
            });
            popupMenu.add(menuItem);
         }
         return popupMenu;
      }

      /**
       * Color is reset on each paint so it tracks isEditable.
       */
      @Override
      public void paintComponent(Graphics g)
      {
         setForeground(getTextFgColor());
         super.paintComponent(g);
      }

      private Color getTextFgColor()
      {
         Color color;
         if (isEditable())
         {
            color = LAFSettings.getTextFgColor();
         } else
         {
            color = LAFSettings.getDisabledTextFgColor();
         }
         return color;
      }


      /**
       * Moves the caret to the start of the next digit group. Example: caret 1 in "14:30:15" tests
       * position 1, then position 2 (a colon), and lands on 3. Empty text or a caret at the end
       * leaves the field.
       */
      private class TabAction extends AbstractAction
      {
         TabAction()
         {
            super(TAB_ACTION_NAME);
         }

         public void actionPerformed(ActionEvent ae)
         {
            TimeTextField comp = TimeTextField.this;
            if (comp.isTextEmpty())
            {
               transferFocus();
               return;
            }
            Document doc = comp.getDocument();
            int doclen = doc.getLength();
            int pos = getCaretPosition();
            if (pos == doclen)
            {
               transferFocus();
               return;
            }

            // find next "fixed" character
            for (pos++; pos <= doclen; pos++)
            {
               if (validChars.isFixedChar(pos - 1))
               {
                  setCaretPosition(pos);
                  return;
               }
            }
            if (autoTabOutComponent != null)
            {
               transferFocus();
               return;
            }
            setCaretPosition(doclen);
         }
      }


      /**
       * Moves the caret to the start of the previous group: in "14:30:15", caret 7 goes to 6 and
       * caret 6 goes to 3; with no colon left the caret goes to 0. Empty text or caret 0 moves
       * focus backward.
       */
      private class BackTabAction extends AbstractAction
      {
         BackTabAction()
         {
            super(BACKTAB_ACTION_NAME);
         }

         public void actionPerformed(ActionEvent ae)
         {
            TimeTextField comp = TimeTextField.this;
            if (comp.isTextEmpty())
            {
               transferFocusBackward();
               return;
            }
            int pos = getCaretPosition();
            if (pos == 0)
            {
               transferFocusBackward();
               return;
            }

            for (pos--; pos > 0; pos--)
            {
               if (validChars.isFixedChar(pos - 1))
               {
                  setCaretPosition(pos);
                  return;
               }
            }
            setCaretPosition(0);
         }
      }


      /**
       * The selection is removed through MyDocument.remove, which puts mask characters back, and
       * the caret is placed at its start before the wrapped action inserts the typed character.
       */
      private class CharTypedAction extends AbstractAction
      {
         Action originalAction = null;

         public CharTypedAction(Action originalAction)
         {

            this.originalAction = originalAction;
         }

         public void actionPerformed(ActionEvent e)
         {

            if (originalAction == null)
            {
               return;
            }

            JTextComponent comp = TimeTextField.this;

            if (comp != null && comp.isEditable())
            {
               Document doc = comp.getDocument();
               Caret caret = comp.getCaret();
               int dot = caret.getDot();
               int mark = caret.getMark();
               if (dot != mark)
               {
                  try
                  {
                     doc.remove(Math.min(dot, mark), Math.abs(dot - mark));
                  } catch (BadLocationException e1)
                  {
                     e1.printStackTrace();
                  }
                  setCaretPosition(Math.min(dot, mark));
               }
               originalAction.actionPerformed(e);
            }
         }
      }


      /**
       * Deletes the selection, or the character after the caret, through MyDocument.remove, which
       * refills the spot from the mask; gives the look and feel's error feedback when nothing was
       * removed or the field is not editable.
       */
      private class DeleteAction extends AbstractAction
      {
         public void actionPerformed(ActionEvent e)
         {
            JTextComponent comp = TimeTextField.this;
            boolean beep = true;
            if (comp != null && comp.isEditable())
            {
               try
               {
                  Document doc = comp.getDocument();
                  Caret caret = comp.getCaret();
                  int dot = caret.getDot();
                  int mark = caret.getMark();
                  if (dot != mark)
                  {
                     doc.remove(Math.min(dot, mark), Math.abs(dot - mark));
                     beep = false;
                  } else if (dot < doc.getLength())
                  {
                     int delChars = 1;
                     if (dot < doc.getLength() - 1)
                     {
                        String dotChars = doc.getText(dot, 2);
                        char c0 = dotChars.charAt(0);
                        char c1 = dotChars.charAt(1);
                        // A high surrogate followed by a low surrogate is one character, so both
                        // are removed together.
                        if (c0 >= 0xD800 && c0 <= 0xDBFF && c1 >= 0xDC00 && c1 <= 0xDFFF)
                        {
                           delChars = 2;
                        }
                     }
                     doc.remove(dot, delChars);
                     beep = false;
                  }
                  // The caret is moved only when a selection was removed.
                  if (dot != mark)
                  {
                     setCaretPosition(Math.min(dot, mark));
                  }
               } catch (BadLocationException bl)
               {
                  bl.printStackTrace();
               }
            }
            if (beep)
            {
               UIManager.getLookAndFeel().provideErrorFeedback(comp);
            }
         }
      }


      /**
       * Mirror of DeleteAction for the character before the caret; the caret ends where the
       * removed text began.
       */
      class BackspaceAction extends AbstractAction
      {
         public void actionPerformed(ActionEvent e)
         {
            JTextComponent comp = TimeTextField.this;
            boolean beep = true;
            if (comp != null && comp.isEditable())
            {
               try
               {
                  Document doc = comp.getDocument();
                  Caret caret = comp.getCaret();
                  int dot = caret.getDot();
                  int mark = caret.getMark();
                  int pos = Math.min(dot, mark);
                  int len = Math.abs(dot - mark);
                  if (dot != mark)
                  {
                     doc.remove(pos, len);
                     beep = false;
                  } else if (dot > 0)
                  {
                     len = 1;
                     if (dot > 1)
                     {
                        String dotChars = doc.getText(dot - 2, 2);
                        char c0 = dotChars.charAt(0);
                        char c1 = dotChars.charAt(1);
                        // Same surrogate-pair test, on the two characters before the caret.
                        if (c0 >= 0xD800 && c0 <= 0xDBFF && c1 >= 0xDC00 && c1 <= 0xDFFF)
                        {
                           len = 2;
                        }
                     }
                     pos = dot - len;
                     doc.remove(pos, len);
                     beep = false;
                  }
                  setCaretPosition(pos);
               } catch (BadLocationException bl)
               {
                  bl.printStackTrace();
               }
            }
            if (beep)
            {
               UIManager.getLookAndFeel().provideErrorFeedback(comp);
            }
         }
      }


      /**
       * Overwrite-style document: typing replaces characters in place instead of shifting them,
       * and deletions leave mask characters behind, so colons keep their positions.
       */
      class MyDocument extends PlainDocument
      {
         public MyDocument(boolean showSeconds)
         {
            // Stores the table in NTimeSpinner's validChars, where the Tab actions also read it.
            validChars = new ValidChars(showSeconds);
         }

         public void replace(int offset, int length, String text, AttributeSet attrs)
             throws BadLocationException
         {
            // AbstractDocument.replace removes and then inserts, so a replace still runs through
            // the overridden remove and insertString.
            super.replace(offset, length, text, attrs);
         }

         /**
          * Each removed character is put back from displayMask at the same spot: removing 2
          * characters at 3 from "14:30:15" gives "14:__:15". Past the mask's length, characters
          * such as " PM" are just removed.
          */
         public void remove(int offs, int len) throws BadLocationException
         {
            if (len < 1)
            {
               return;
            }
            String mask = displayMask;
            int pos = offs;
            for (int x = 0; x < len; x++)
            {
               super.remove(pos, 1);
               if (pos < mask.length())
               {
                  super.insertString(pos, mask.substring(pos, pos + 1), null);
                  pos++;
               }
            }

            int doclen = getLength();
            // Rewrites the fixed colon just after the removed range with its table character.
            if (pos < doclen && validChars.isFixedChar(pos))
            {
               char ch = validChars.getFixedChar(pos);
               super.remove(pos, 1);
               super.insertString(pos, String.valueOf(ch), null);
               pos++;
            }
         }

         /**
          * Writes each upper-cased character over the one at the caret. At the end of the text a
          * character is appended only if the table allows it there; otherwise it is dropped
          * without a beep.
          */
         public void insertString(int offset, String str, AttributeSet a) throws BadLocationException
         {
            boolean beep = false;
            if (str == null || str.length() == 0)
            {
               return;
            }
            str = str.toUpperCase();
            char strCh;
            int strlen = str.length();
            int doclen = getLength();
            int pos = offset;
            for (int x = 0; x < strlen; x++)
            {
               strCh = str.charAt(x);
               if (pos >= doclen)
               {
                  if (validChars.isValidChar(pos, strCh))
                  {
                     super.insertString(pos, String.valueOf(strCh), null);
                     pos++;
                  }
               } else
               {
                  // On a colon position the same typed character is tried again one place further,
                  // so typing "3" at 2 in "14:30:15" writes it at 3.
                  if (validChars.isFixedChar(pos))
                  {
                     char ch = validChars.getFixedChar(pos);
                     if (strCh == ch)
                     {
                        super.remove(pos, 1);
                        super.insertString(pos, String.valueOf(ch), null);
                        pos++;
                     } else
                     {
                        pos++;
                        x--;
                     }
                  } else
                  {
                     if (validChars.isValidChar(pos, strCh))
                     {
                        super.remove(pos, 1);
                        super.insertString(pos, String.valueOf(strCh), null);
                        pos++;
                     } else
                     {
                        // A digit not allowed first in the hour but allowed second gets a leading
                        // zero: "9" at 0 in "__:__:__" gives "09:__:__", then "09:00:00" after the
                        // underscore pass.
                        if (pos == 0 && validChars.isValidChar(1, strCh))
                        {
                           // beginning digit on HH/MM/SS field
                           // automatically put a leading 0
                           if (doclen > 1)
                           {
                              super.remove(pos, 2);
                           } else
                           {
                              super.remove(pos, 1);
                           }
                           super.insertString(pos, "0" + String.valueOf(strCh), null);
                           pos = pos + 2;
                        } else
                        {
                           // Any other rejected character stops the insert, keeps the characters
                           // written so far, and beeps.
                           beep = true;
                           break;
                        }
                     }
                  }
               }
            }
            // Turns every leftover underscore into 0, so typing "1" at 0 in "__:__:__" leaves
            // "10:00:00".
            doclen = getLength();
            String text = getText(0, doclen);
            char ch;
            for (int x = 0; x < doclen; x++)
            {
               ch = text.charAt(x);
               if (ch == '_')
               {
                  super.remove(x, 1);
                  super.insertString(x, "0", null);
               }
            }

            setCaretPosition(pos);

            // Rewrites the colon at pos from the table.
            if (pos < doclen && validChars.isFixedChar(pos))
            {
               char ch2 = validChars.getFixedChar(pos);
               super.remove(pos, 1);
               super.insertString(pos, String.valueOf(ch2), null);
               pos++;
            }

            if (beep)
            {
               Toolkit.getDefaultToolkit().beep();
            }
         }
      }
   }

   /**
    * Positional input table: each index holds either a string of characters allowed there or a
    * single fixed character. isValidChar returns false past the end, so input cannot grow beyond
    * the table.
    */
   private class ValidChars
   {
      List<Object> validChars = new ArrayList<Object>();

      /**
       * Indices 0-1 are hour digits, 2 a colon, and 3-4 minute digits; with seconds, 5 is a colon
       * and 6-7 are second digits. That gives eight positions, or five without seconds, before the
       * AM/PM part.
       */
      public ValidChars(boolean showSeconds)
      {
         // leading hour digit can use a leading ' ' to assist in quick entry of digits
         // only 1st digit for hour display allows ' '
         appendValidChars(" _012");
         appendValidChars("_0123456789");
         appendFixedChar(':');
         appendValidChars("_012345");
         appendValidChars("_0123456789");

         if (showSeconds)
         {
            appendFixedChar(':');
            appendValidChars("_012345");
            appendValidChars("_0123456789");
         }
         // Three positions follow for an AM/PM suffix, letting text such as "02:30:00 PM" be
         // typed; getTextTrim then spaces and completes it for parsing.
         appendValidChars("AP ");
         appendValidChars("APM ");
         appendValidChars("M");
      }

      public void appendValidChars(String chars)
      {
         validChars.add(chars);
      }

      public void appendFixedChar(char fixedCh)
      {
         validChars.add(fixedCh);
      }

      /**
       * A string entry accepts any character it contains; a fixed entry accepts only its own
       * character.
       */
      public boolean isValidChar(int pos, char ch)
      {
         boolean valid = false;
         if (pos < validChars.size())
         {
            Object value = validChars.get(pos);
            if (value instanceof String)
            {
               int index = ((String) value).indexOf(ch);
               valid = index != -1;
            } else if (value instanceof Character)
            {
               char fixedCh = (Character) value;
               valid = fixedCh == ch;
            }
         }
         return valid;
      }

      public boolean isFixedChar(int pos)
      {
         if (pos < validChars.size())
         {
            Object value = validChars.get(pos);
            return value instanceof Character;
         }
         return false;
      }

      /**
       * Returns char 0 for a position that is not fixed.
       */
      public char getFixedChar(int pos)
      {
         char ch = 0;
         if (isFixedChar(pos))
         {
            ch = (Character) validChars.get(pos);
         }
         return ch;
      }
   }

   /**
    * Demo frame with two panels, one with seconds and one without, under the system look and feel
    * when it can be set.
    */
   public static void main(String[] args)
   {
      try
      {
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e)
      {
      }

      NTimeSpinner spinner1 = new NTimeSpinner(true);
      NTimeSpinner spinner2 = new NTimeSpinner(false);

      JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().setLayout(new FormLayout("5px, default, 5dlu, default, 5dlu, default, 5px:grow",
                                                      "5px, default, 5px:grow"));

      frame.getContentPane().add(spinner1, "2,2");
      frame.getContentPane().add(spinner2, "4,2");

      frame.pack();

      frame.setLocation(800, 300);
      frame.setVisible(true);
   }
}
