/*
 * Builds one Swing row for a single extra-info order entry: an optional fixed-width title label
 * followed by an input component chosen from the entry's numeric type and its option list. The
 * constructor reads everything from a Settings holder, picks and sizes the component, and for
 * required text-based fields attaches a key listener that pings the OK button notifier. setValue
 * and getValue convert between strings and whichever component was chosen, with time buttons
 * formatted in the New York zone, and addAttributes copies the current string into an
 * OrderAttributes container under the entry's attribute ID. dispose clears listeners and
 * references at most once, guarded by an atomic flag.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.AlgoGeneticsExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.view.AlgoParamTimeButton;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.PriceOffsetConfigure;
import com.rentazo.fa.view.TimeButton;
import com.rentazo.fa.view.TimeOffsetConfigure;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.algoGenetics.nodes.InputtableField;
import com.rentazo.fa.view.common.ui.IntegerField;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.jdesktop.swingx.border.DropShadowBorder;

public class OEDestinationExtraInfoEntrySetupPanel extends JPanel {
  /**
   * Shared by all three formatters below, so every time string produced by getValue is rendered in
   * this zone rather than the JVM default.
   */
  protected static final TimeZone easternTZ = TimeZone.getTimeZone("America/New_York");

  /**
   * SimpleDateFormat is not thread-safe, so each panel owns its own instances; this one yields
   * strings like 20070821-16:00:00, the form parseTime also accepts.
   */
  private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
  private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
  private SimpleDateFormat timeNoSecondsFormat = new SimpleDateFormat("HH:mm");
  private Settings settings;
  /**
   * Read once from the entry in the constructor; it drives the component switch and the label and
   * sizing rules for graphics (type 6).
   */
  private int type;
  private OEDestinationExtraInfoEntry entry;
  /**
   * Set only when panel layout is on and the component was wrapped in an InputtableField; it lets
   * setValue and getValue pass input-parameter references through untouched.
   */
  private boolean isInputtable = false;

  private JLabel label;
  /**
   * The single component that setValue and getValue read and write; stays null when the type
   * matches no case or a graphic fails to load.
   */
  private JComponent selectedComponent;
  private JComboBox comboBox;
  private NumberField numberField;
  private IntegerField integerField;
  private JTextField textField;
  private JCheckBox checkBox;
  private TimeOffsetConfigure timeField;
  private AlgoParamTimeButton apTimeField;
  private PriceOffsetConfigure priceField;
  private JLabel graphicField;
  /**
   * Set only for types 4, 3 and 1, the JTextField-based components; the required-field check and
   * RequiredListener work only through it.
   */
  private JTextField actionField = null;

  private RequiredListener requiredListener = null;

  private static final String IMAGE_DIRECTORY = "images";

  // TODO: make this configureable ??? and fix extraInfoPanels
  private static int MAX_GRAPHIC_DISPLAY_WIDTH = 416;
  /**
   * Pixel caps for type 6 graphics; an image larger than either is scaled down with its aspect
   * ratio kept.
   */
  private static int MAX_GRAPHIC_DISPLAY_HEIGHT = 64;
  /**
   * Floor for both the minimum size and, under panel layout, the preferred width of the chosen
   * component.
   */
  private static int MIN_COMPONENT_WIDTH = 80;

  private static final String REQUIRED_STRING = "*";

  /**
   * Lets dispose run its body exactly once, even if called repeatedly or from several threads.
   */
  private AtomicBoolean disposed = new AtomicBoolean(false);

  /**
   * Mutable holder of construction inputs; the panel keeps the reference and rereads symbol data
   * and the OK notifier later, so changes made after construction are seen by those reads.
   */
  public static class Settings {
    private OEDestinationExtraInfoEntry entry = null;
    private OrderAttributes attributes = null; 
    private OKButtonNotifier okButtonNotifier = null;
    private boolean doPanelLayout = true;
    private SymbolData symbolData = null;
    private int priceOffsetOtherMask = 0;

    public OKButtonNotifier getOkButtonNotifier() {
      return okButtonNotifier;
    }

    public void setOkButtonNotifier(OKButtonNotifier okButtonNotifier) {
      this.okButtonNotifier = okButtonNotifier;
    }

    public SymbolData getSymbolData() {
      return symbolData;
    }

    public void setSymbolData(SymbolData symbolData) {
      this.symbolData = symbolData;
    }

    public OEDestinationExtraInfoEntry getEntry() {
      return entry;
    }

    public void setEntry(OEDestinationExtraInfoEntry entry) {
      this.entry = entry;
    }

    public int getPriceOffsetOtherMask() {
      return priceOffsetOtherMask;
    }

    public void setPriceOffsetOtherMask(int priceOffsetOtherMask) {
      this.priceOffsetOtherMask = priceOffsetOtherMask;
    }

    public OrderAttributes getAttributes() {
      return attributes;
    }

    public void setAttributes(OrderAttributes attributes) {
      this.attributes = attributes;
    }

    public boolean isDoPanelLayout() {
      return doPanelLayout;
    }

    public void setDoPanelLayout(boolean doPanelLayout) {
      this.doPanelLayout = doPanelLayout;
    }
  }

  /**
   * Settings must carry a non-null entry, since its type, title and options are read immediately.
   */
  public OEDestinationExtraInfoEntrySetupPanel(Settings settings) {
    this.settings = settings;

    // keep a reference to the entry data for this panel
    this.entry = settings.getEntry();

    // keep track of the entry type
    this.type = entry.getType();


    // determine the label - prepend the "required string" (* symbol) to the title if necessary
    String title = entry.getTitle();
    // A required entry titled "Limit" is shown as "*Limit".
    if (entry.isRequired()) {
      title = REQUIRED_STRING + title;
    }

    // TODO: update with better time zone handling
    dateTimeFormat.setTimeZone(easternTZ);
    timeFormat.setTimeZone(easternTZ);
    timeNoSecondsFormat.setTimeZone(easternTZ);

    // Use a box layout - the fields line right up against the label              
    BoxLayout boxLayout = new BoxLayout(this, BoxLayout.X_AXIS);
    setLayout(boxLayout);
    label = new JLabel(title);

    // adjust the label preferred size (graphics have no label)
    if ((type != 6) && settings.isDoPanelLayout()) {
      // The label gets a fixed 90 px width so labels in stacked rows line up; without panel layout
      // it is built but not added, and callers can place it themselves through getEntryLabel.
      Dimension labelSize = label.getPreferredSize();
      labelSize.width = 90;
      label.setPreferredSize(labelSize);
      label.setMinimumSize(labelSize);
      label.setMaximumSize(labelSize);
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      add(label);
      add(Box.createHorizontalStrut(5));
    }

    // a combo box is used when options exist, unless the entry is a boolean
    String[] options = entry.getOptions();

    // Type 8 always gets a check box, even when options are present; every other type with a
    // non-empty option list goes to the combo box branch.
    if (options == null || options.length == 0 || type == 8) {
      // create the component based on the value type specified in the entry
      String defaultValue = entry.getDefaultValue();

      // True means the time button gets a null calendar, which getValue reports as "NOW".
      boolean isNow = false;
      switch (type) {
        case 4:
          textField = new JTextField();
          selectedComponent = textField;
          actionField = textField;
          if (Util.isNotEmpty(defaultValue)) {
            textField.setText(defaultValue);
          }
          break;
        case 3:
          // The default text is set raw; it is only parsed and normalized when getValue reads it
          // back.
          numberField = new NumberField();
          selectedComponent = numberField;
          actionField = numberField;
          if (Util.isNotEmpty(defaultValue)) {
            actionField.setText(defaultValue);
          }
          break;
        case 1:
          integerField = new IntegerField();
          selectedComponent = integerField;
          actionField = integerField;
          if (Util.isNotEmpty(defaultValue)) {
            actionField.setText(defaultValue);
          }
          break;
        case 8:
          checkBox = new JCheckBox();
          // Zero margin and an empty border keep the check box flush with the label like the other
          // fields.
          checkBox.setMargin(new Insets(0, 0, 0, 0));
          checkBox.setBorder(BorderFactory.createEmptyBorder());
          selectedComponent = checkBox;
          if (Util.isNotEmpty(defaultValue)) {
            // parseBoolean is case-insensitive, so "TRUE" or "True" checks the box and any other
            // text leaves it unchecked.
            boolean selected = Boolean.parseBoolean(defaultValue);
            checkBox.setSelected(selected);
          }
          break;
        case 2:
          // With an OK button notifier the entry uses a TimeOffsetConfigure; otherwise it uses an
          // AlgoParamTimeButton seeded from doDefaultDate and then overridden by any default
          // value.
          if (settings.getOkButtonNotifier() != null) {
            timeField = new TimeOffsetConfigure(title, true, true);
            selectedComponent = timeField;
            if (Util.isNotEmpty(defaultValue)) {
              timeField.setValue(defaultValue, true, true);
            }
          } else {
            apTimeField = new AlgoParamTimeButton(true, true);
            // default to the symbol's close time, or to now when there is none
            GregorianCalendar dateFieldGMT = new GregorianCalendar();
            isNow = doDefaultDate(dateFieldGMT);
            if (isNow) {
              apTimeField.setCalendar(null); 
            } else {
              apTimeField.setCalendar(dateFieldGMT);
            }
            selectedComponent = apTimeField;
            if (Util.isNotEmpty(defaultValue)) {
              // setDateTimeValue acts only when selectedComponent is a TimeButton, so the
              // assignment above has to come first.
              setDateTimeValue(defaultValue, true);
            }
          }
          break;
        case 5:
        case 11:
          if (settings.getOkButtonNotifier() != null) {
            // Type 11 passes true as the last constructor flag and type 5 passes false; both
            // otherwise follow the same path.
            timeField = new TimeOffsetConfigure(title, false, type == 11);
            selectedComponent = timeField;
            if (Util.isNotEmpty(defaultValue)) {
              timeField.setValue(defaultValue, true, true);
            }
          } else {
            apTimeField = new AlgoParamTimeButton(false, true);
            if (type == 5) {
              apTimeField.setSeconds(false);
            }
            GregorianCalendar timeFieldGMT = new GregorianCalendar();
            // The starting time comes, in order, from the entry's current value when it begins
            // with a digit (parsed by parseTime, so "16:00" means today at 16:00), then from the
            // symbol's valid close time for non-start entries, and otherwise from now.
            if (entry.getValue() != null && entry.getValue().length() > 0
                    && Character.isDigit(entry.getValue().charAt(0))) {
              timeFieldGMT.setTimeInMillis(parseTime(entry.getValue()));
            } else if (!entry.isStartTime()) {
              if (!AlgoDateTimeHelper.initCalendarToValidCloseTime(timeFieldGMT, getSymbolData(),
                      0)) {
                isNow = true;
              }
            } else {
              isNow = true;
            }
            // For algo entries the default value, or the current clock when there is none,
            // replaces the time computed above; isNow is left as it was, so a true isNow still
            // discards this calendar.
            if (entry instanceof AlgoGeneticsExtraInfoEntry) {
              if (type == 5) {
                apTimeField.setSeconds(false);
              }
              String defaultTime = entry.getDefaultValue();
              if (defaultTime != null && defaultTime.length() > 0) {
                timeFieldGMT.setTimeInMillis(parseTime(entry.getDefaultValue()));
              } else {
                timeFieldGMT.setTimeInMillis(System.currentTimeMillis());
              }
            }
            if (isNow) {
              apTimeField.setCalendar(null); 
            } else {
              apTimeField.setCalendar(timeFieldGMT); 
            }
            selectedComponent = apTimeField;
            // Algo entries are skipped here because their default was already applied above.
            if (Util.isNotEmpty(defaultValue) && !(entry instanceof AlgoGeneticsExtraInfoEntry)) {
              setDateTimeValue(defaultValue, true);
            }
          }
          break;
        case 6:
          try {
            ImageIcon imageIcon = null;
            URL imageURL = null;
            // The image is looked up first as a file named by the title in the relative images
            // directory, then as a classpath resource under the strategies folder; if neither
            // exists, selectedComponent stays null and nothing is added to the row.
            String filePath = IMAGE_DIRECTORY + File.separator + entry.getTitle();
            File file = new File(filePath);
            if (file.exists()) {
              imageIcon = new ImageIcon(filePath);
            } else {
              String folder = Util.getImageResourceFolder();
              URL loadedURL = getClass().getResource(
                      "/com/rentazo/fa/resources/images/" + folder + "strategies/"
                              + entry.getTitle());
              if (loadedURL != null) {
                imageURL = loadedURL;
                imageIcon = new ImageIcon(imageURL);
              }
            }

            if (imageIcon != null) {
              // scale the graphic if necessary
              Image image = imageIcon.getImage();
              // Passing -1 as the height keeps the aspect ratio, so an 832x100 image becomes
              // 416x50.
              if (imageIcon.getIconWidth() > MAX_GRAPHIC_DISPLAY_WIDTH) {
                imageIcon.setImage(image.getScaledInstance(MAX_GRAPHIC_DISPLAY_WIDTH, -1,
                        Image.SCALE_SMOOTH));
              }
              if (imageIcon.getIconHeight() > MAX_GRAPHIC_DISPLAY_HEIGHT) {
                imageIcon.setImage(image.getScaledInstance(-1, MAX_GRAPHIC_DISPLAY_HEIGHT,
                        Image.SCALE_SMOOTH));
              }
              // now set the label on the selected component and create a new border
              graphicField = new JLabel(imageIcon);
              // A drop shadow is compounded outside a plain gray line border to frame the graphic.
              Border dropShadow = BorderFactory.createCompoundBorder(new DropShadowBorder(
                      Color.BLACK, 4, 0.4f, 6, false, false, true, true),
                      BorderFactory.createLineBorder(Color.GRAY));
              graphicField.setBorder(dropShadow);
              selectedComponent = graphicField;
            }
          } catch (Exception e) {
            // Any failure while loading or scaling leaves the row with no component rather than a
            // partly built one.
            selectedComponent = null;
            graphicField = null;
            e.printStackTrace();
          }
          break;
        case 7:
          // Bit 1 is always forced on, so a configured mask of 4 becomes 5 and a mask of 0 becomes
          // 1.
          int includeOtherMask = settings.getPriceOffsetOtherMask() | 1;
          priceField = new PriceOffsetConfigure(includeOtherMask);
          selectedComponent = priceField;
          if (Util.isNotEmpty(defaultValue)) {
            priceField.setValue(defaultValue);
          }
          break;
        default:
          break;
      }
    } else {
      // if there is a list of options and the candidate variable type is not a boolean
      String defaultValue = getDefaultValue(entry, settings.getAttributes());
      if (defaultValue == null) {
        if (options.length > 0) {
          defaultValue = options[0];
        }
      }
      // The chosen value is written back so later reads of the entry default see what the combo
      // shows.
      entry.setDefaultValue(defaultValue);
      comboBox = new JComboBox(options);
      if (defaultValue != null) {
        // On a non-editable combo, setSelectedItem leaves the selection unchanged when the value
        // is not among the options.
        comboBox.setSelectedItem(defaultValue);
      }
      selectedComponent = comboBox;
    }

    if (selectedComponent != null) {

      // adjust the minimum size
      selectedComponent.setMinimumSize(new Dimension(MIN_COMPONENT_WIDTH, 20));
      // Without panel layout nothing is added here; callers take the component from
      // getEntryComponent and lay it out themselves.
      if (settings.isDoPanelLayout()) {
        // NOTE: the preferredSize does not get sized down
        Dimension componentSize = selectedComponent.getPreferredSize();

        // A preferred width of 40 is raised to 80, while 120 stays 120.
        if (componentSize.width < MIN_COMPONENT_WIDTH) {
          componentSize.width = MIN_COMPONENT_WIDTH;
        }

        // Fixing all three sizes stops BoxLayout from stretching the field; graphics keep their
        // natural preferred size and get only the minimum set above.
        if (type != 6) {
          selectedComponent.setPreferredSize(componentSize);
          selectedComponent.setMinimumSize(componentSize);
          selectedComponent.setMaximumSize(componentSize);
        }

        // NumberField and IntegerField are JTextField subclasses, so every text-based, combo, time
        // offset and price offset component is wrapped; check boxes, time buttons and graphics are
        // added directly.
        if (selectedComponent instanceof JTextField ||
                selectedComponent instanceof JComboBox ||
                selectedComponent instanceof TimeOffsetConfigure ||
                selectedComponent instanceof PriceOffsetConfigure) {
          isInputtable = true;
          InputtableField inputtableField = new InputtableField(selectedComponent);
          add(inputtableField);
        } else {
          // add the selected component
          add(selectedComponent);
        }
        // Glue takes up the remaining width so the label and field stay packed to the left.
        add(Box.createHorizontalGlue());
      }

      // The listener is attached whether or not panel layout is on, and only text-based types have
      // an actionField.
      if (entry.isRequired() && actionField != null) {
        if (requiredListener == null) {
          requiredListener = new RequiredListener();
        }
        actionField.addKeyListener(requiredListener);
      }
    }
  }

  /**
   * A null or empty value means "NOW"; a semicolon-separated offset goes to the time-offset path,
   * anything else is read as an absolute date, moved forward by fixOldDatesToToday, and set on the
   * button. Non-String values are ignored.
   */
  private void setDateTimeValue(Object value, boolean isServerTimeZone) {
    SymbolData symbolData = settings.getSymbolData();
    if (selectedComponent instanceof TimeButton) {
      if (value == null || value instanceof String) {
        String valueStr = (String) value;
        if (valueStr == null || valueStr.length() == 0) {
          valueStr = "NOW";
        }
        Pattern delimiter = Pattern.compile(";");
        String[] tokens = delimiter.split(valueStr);
        boolean isOffsetTime = AlgoDateTimeHelper.isOffsetTime(tokens);
        if (isOffsetTime) {
          // selectedComponent has static type JComponent, so this call resolves to the private
          // overload using AlgoDateTimeHelper.findCalendar, not the protected TimeButton overload.
          setTimeButtonFromTimeOffset(selectedComponent, tokens);
        } else {
          long valueMillis = AlgoDateTimeHelper.getDateGMTMilliseconds(valueStr, isServerTimeZone);
          valueMillis = AlgoDateTimeHelper.fixOldDatesToToday(valueMillis, symbolData);
          GregorianCalendar calendar = new GregorianCalendar();
          calendar.setTimeInMillis(valueMillis);
          ((TimeButton) selectedComponent).setCalendar(calendar);
        }
      }
    }
  }

  /**
   * A bare "now" with no offset clears the calendar; otherwise the new calendar is found relative
   * to the button's current calendar and time zone, or the default zone when it has none.
   */
  private void setTimeButtonFromTimeOffset(JComponent comp, String[] timeParameters) {
    SymbolData symbolData = settings.getSymbolData();
    boolean isNow = AlgoDateTimeHelper.isNowTimeWithNoOffset(timeParameters);
    if (comp instanceof TimeButton) {
      TimeButton button = (TimeButton) comp;
      TimeZone timeZone = null;
      if (isNow) {
        button.setCalendar(null);
      } else {
        if (button.getCalendar() != null) {
          timeZone = button.getCalendar().getTimeZone();
        } else {
          timeZone = new GregorianCalendar().getTimeZone();
        } 
        GregorianCalendar calendar = 
          AlgoDateTimeHelper.findCalendar(symbolData, button.getCalendar(), timeParameters, timeZone);
        button.setCalendar(calendar);
      }
    }
  }
  
  /**
   * The key listener is removed before actionField is cleared, since the field reference is the
   * only way to reach it; everything else is nulled so the panel holds no components or settings.
   */
  public void dispose() {
    if (disposed.compareAndSet(false, true)) {
      removeAll();
      if (requiredListener != null) {
        if (actionField != null) {
          actionField.removeKeyListener(requiredListener);
        }
        requiredListener = null;
      }
      settings = null;
      entry = null;
      selectedComponent = null;
      label = null;
      checkBox = null;
      comboBox = null;
      numberField = null;
      integerField = null;
      textField = null;
      timeField = null;
      priceField = null;
      apTimeField = null;
      graphicField = null;
      actionField = null;
    }
  }

  /**
   * Returns true (use now) for start-time entries or when no valid close time can be found; the
   * helper is not called at all for start times because of the short-circuit.
   */
  private boolean doDefaultDate(GregorianCalendar dateFieldGMT) {
    boolean isNow = true;
    if (!entry.isStartTime() && AlgoDateTimeHelper.initCalendarToValidCloseTime(dateFieldGMT,
            getSymbolData(), 0)) {
      isNow = false;
    }
    return isNow;
  }

  /**
   * Parse a  date like "20070821-16:00:00"
   */
  public long parseTime(String timeStr) {
    long result = 0;

    try {
      if (timeStr != null) {
        // if there is a dash (-) in there, keep only the part after it
        int dash = timeStr.indexOf('-');
        // "20070821-16:00:00" becomes "16:00:00"; the date part is dropped and today's date is
        // always used.
        if (dash != -1) {
          timeStr = timeStr.substring(dash + 1);
        }
      }

      // Today's date comes from the JVM default zone, not the New York zone used by the
      // formatters.
      GregorianCalendar gc = new GregorianCalendar();
      int year = gc.get(Calendar.YEAR);
      int month = gc.get(Calendar.MONTH);
      int day = gc.get(Calendar.DAY_OF_MONTH);
      int hour = 0;
      int minute = 0;
      int second = 0;


      // 04:00:00 PM is the same with 16:00:00
      int amIndex = timeStr.toUpperCase().indexOf('A');
      int pmIndex = timeStr.toUpperCase().indexOf('P');
      // The text from the first A or P onward is dropped, and a P adds 12 to hours below 12, so
      // "4:00 PM" becomes 16:00 and "12:00 AM" becomes 00:00. A letter at index 0 is not stripped.
      if (amIndex > 0) {
        timeStr = timeStr.substring(0, amIndex);
      } else if (pmIndex > 0) {
        timeStr = timeStr.substring(0, pmIndex);
      }

      timeStr = timeStr.trim();

      int colonIndex = timeStr.indexOf(':');

      // the following structure should only apply to algo order parameters
      if (colonIndex == -1) {

        // Without a colon only algo entries are parsed, in an hour/minute letter form: "2h30m"
        // gives hour 2, then "30m" gives minute 30, and a bare "45" gives minute 45. For other
        // entries the missing colon makes the substring below throw, and the catch returns now.
        if (entry instanceof AlgoGeneticsExtraInfoEntry) {
          int hIdx = timeStr.toUpperCase().indexOf("H");
          if (hIdx > -1) {
            hour = Integer.parseInt(timeStr.substring(0, hIdx));
            if (timeStr.length() > hIdx + 1) {
              timeStr = timeStr.substring(hIdx + 1);
            }
          }
          int mIdx = timeStr.toUpperCase().indexOf("M");
          if (mIdx > -1) {
            minute = Integer.parseInt(timeStr.substring(0, mIdx));
          } else {
            minute = Integer.parseInt(timeStr);
          }
          gc.set(year, month, day, hour, minute, second);
          result = gc.getTime().getTime();
          return result;
        }
      }

      // "09:30:15" gives hour 9 here, minute 30 and second 15 below.
      String hourStr = timeStr.substring(0, colonIndex);
      hour = Integer.parseInt(hourStr);
      // handle 12 hour clock, add 12 for pm
      if (pmIndex > 0 && hour < 12) {
        hour += 12;
      } else if (amIndex > 0 && hour == 12) {
        hour = 0;
      }


      String minuteStr = "0";
      String minuteTimeStr = timeStr.substring(colonIndex + 1);
      colonIndex = minuteTimeStr.indexOf(':');

      // With no second colon the remainder is all minutes, as in "16:05" giving minute 5 and
      // second 0.
      if (colonIndex < 0) {
        minuteStr = minuteTimeStr;
      } else {
        minuteStr = minuteTimeStr.substring(0, colonIndex);
        String secondTimeStr = minuteTimeStr.substring(colonIndex + 1);
        second = Integer.parseInt(secondTimeStr);
      }

      minute = Integer.parseInt(minuteStr);

      // Setting the fields does not clear milliseconds, so the result keeps the current clock's
      // millisecond part.
      gc.set(year, month, day, hour, minute, second);

      result = gc.getTime().getTime();
    } catch (Exception e) {
      // Any parse failure prints the trace and yields the current time instead of throwing.
      e.printStackTrace();
      GregorianCalendar gc = new GregorianCalendar();
      result = gc.getTime().getTime();
    }

    return result;
  }

  public JLabel getEntryLabel() {
    return label;
  }

  /**
   * May be null when no component was built or the panel was disposed.
   */
  public JComponent getEntryComponent() {
    return selectedComponent;
  }

  /**
   * The attribute found under the entry's ID is cast to StringAttribute; the entry's own default
   * is used when there are no attributes, no such attribute, or its string is null.
   */
  protected static String getDefaultValue(OEDestinationExtraInfoEntry entry, OrderAttributes attributes) {
    String defaultValue = null;
    if (attributes != null) {
      StringAttribute attribute = (StringAttribute) attributes.getAttribute(entry.getOrderAttributeID());
      if (attribute != null) {
        defaultValue = attribute.getString();
      }
    }
    if (defaultValue == null) {
      defaultValue = entry.getDefaultValue();
    }
    return defaultValue;
  }

  /**
   * The branch order matters: NumberField and IntegerField are tested before the plain JTextField
   * branch. Whatever the component, the value's string form is finally stored in the entry, so
   * value must not be null.
   */
  public void setValue(Object value) {
    if (selectedComponent instanceof JComboBox) {
      // Making the combo editable lets it show an input-parameter reference that is not one of its
      // options.
      if (isInputtable && value instanceof String) {
        if (AGInputParameter.isInputParameterReference((String) value)) {
          ((JComboBox) selectedComponent).setEditable(true);
        }
      }
      ((JComboBox) selectedComponent).setSelectedItem(value);
    } else if (selectedComponent instanceof JCheckBox) {
      // Any value whose text is "true" in any case checks the box; "True" from getValue
      // round-trips.
      boolean selected = "TRUE".equals(value.toString().toUpperCase());
      ((JCheckBox) selectedComponent).setSelected(selected);
    } else if (selectedComponent instanceof NumberField) {
      ((NumberField) selectedComponent).setText(value.toString());
    } else if (selectedComponent instanceof IntegerField) {
      ((IntegerField) selectedComponent).setText(value.toString());
    } else if (selectedComponent instanceof TimeButton) {
      // Empty strings and "NOW" leave the button's calendar untouched; a single token is an
      // absolute date, several tokens an offset.
      if (value instanceof String) {
        if (((String) value).length() > 0 && !"NOW".equalsIgnoreCase((String) value)) {
          Pattern delimiter = Pattern.compile(";");
          String[] tokens = delimiter.split((String) value);
          if (tokens.length == 1) {
            long valueMillis = AlgoDateTimeHelper.getDateGMTMilliseconds((String) value, true);
            valueMillis = AlgoDateTimeHelper.fixOldDatesToToday(valueMillis, settings.getSymbolData());
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(valueMillis);
            ((TimeButton) selectedComponent).setCalendar(calendar);
          } else if (tokens.length > 0) {
            // The cast to TimeButton selects the protected overload, which resolves the offset
            // through the entry.
            setTimeButtonFromTimeOffset((TimeButton) selectedComponent, tokens);
          } else {
            delimiter = Pattern.compile(":");
            tokens = delimiter.split((String) value);
            if (tokens.length > 0) {
            }
          }
        }
      }
    } else if (selectedComponent instanceof TimeOffsetConfigure) {
      TimeOffsetConfigure timeOffsetConfigure = ((TimeOffsetConfigure) selectedComponent);
      if (isInputtable && value instanceof String) {
        if (AGInputParameter.isInputParameterReference((String) value)) {
          timeOffsetConfigure.setEditable(true);
        }
      }
      // Input-parameter references make the offset editor editable first so the reference can be
      // displayed.
      timeOffsetConfigure.setValue(value, true, true, true);
    } else if (selectedComponent instanceof PriceOffsetConfigure) {
      PriceOffsetConfigure priceOffsetConfigure = ((PriceOffsetConfigure) selectedComponent);
      priceOffsetConfigure.setValue(value);
    } else if (selectedComponent instanceof JTextField) {
      ((JTextField) selectedComponent).setText(value.toString());
    }

    entry.setValue(value.toString());
  }

  /**
   * When the first token is "Now", at least three tokens must be present because the third is
   * read; a zero offset there clears the calendar, meaning now.
   */
  protected void setTimeButtonFromTimeOffset(TimeButton button, String[] timeParameters) {
    TimeZone timeZone = null;
    if ("Now".equalsIgnoreCase(timeParameters[0]) &&
            Util.parseInt(timeParameters[2]) == 0) {

      button.setCalendar(null);
    } else {
      if (button.getCalendar() != null) {
        timeZone = button.getCalendar().getTimeZone();
      } else {
        timeZone = new GregorianCalendar().getTimeZone();
      }
      GregorianCalendar calendar =
              OEDestinationExtraInfoEntry.findCalendar(getSymbolData(), button.getCalendar(),
                      timeParameters, timeZone, entry);
      button.setCalendar(calendar);
    }
  }

  /**
   * Returns the component's value as a string, or null when no component matched; a combo's
   * selected item is cast to String, so options must be strings.
   */
  public String getValue() {
    String returnValue = null;

    if (selectedComponent instanceof JComboBox) {
      returnValue = (String) ((JComboBox) selectedComponent).getSelectedItem();
    } else if (selectedComponent instanceof JCheckBox) {
      // return a String
      boolean selected = ((JCheckBox) selectedComponent).isSelected();
      // Returns "True" or "False", which setValue and parseBoolean both accept case-insensitively.
      return selected ? "True" : "False";
    } else if (selectedComponent instanceof NumberField) {
      returnValue = "";
      String fieldText = ((NumberField) selectedComponent).getText();
      // An input-parameter reference is returned verbatim instead of being parsed as a number.
      if (isInputtable && AGInputParameter.isInputParameterReference(fieldText)) {
        return returnValue = fieldText;
      }
      if (fieldText.length() > 0) {
        // Text is normalized through the parsed value, and Double.toString renders a whole number
        // 5 as "5.0"; empty text yields "".
        returnValue = Double.toString(((NumberField) selectedComponent).getDouble());
      }
    } else if (selectedComponent instanceof IntegerField) {
      returnValue = "";
      String fieldText = ((IntegerField) selectedComponent).getText();
      if (isInputtable && AGInputParameter.isInputParameterReference(fieldText)) {
        return returnValue = fieldText;
      }
      if (fieldText.length() > 0) {
        returnValue = Integer.toString(((IntegerField) selectedComponent).getInt());
      }
    } else if (selectedComponent instanceof TimeButton) {
      // Date and time use yyyyMMdd-HH:mm:ss, time with seconds HH:mm:ss, and time without seconds
      // HH:mm, all in the New York zone.
      SimpleDateFormat dateFormatter = dateTimeFormat;
      if (!((TimeButton) selectedComponent).isTimeAndDate()) {
        dateFormatter = timeFormat;
        if (!((TimeButton) selectedComponent).isSeconds()) {
          dateFormatter = timeNoSecondsFormat;
        }
      }
      if (((TimeButton) selectedComponent).getCalendar() != null) {
        returnValue = dateFormatter.format(((TimeButton) selectedComponent).getCalendar().getTime());
      } else {
        // A null calendar is reported as "NOW", which setValue and setDateTimeValue read back as
        // now.
        returnValue = "NOW";
      }
    } else if (selectedComponent instanceof JTextField) {
      returnValue = ((JTextField) selectedComponent).getText();
    } else if (selectedComponent instanceof TimeOffsetConfigure) {
      returnValue = ((TimeOffsetConfigure) selectedComponent).getValue();
    } else if (selectedComponent instanceof PriceOffsetConfigure) {
      returnValue = ((PriceOffsetConfigure) selectedComponent).getValue();
    }

    return returnValue;
  }


  public int getType() {
    return type;
  }


  public OEDestinationExtraInfoEntry getEntryInfo() {
    return entry;
  }


  /**
   * Returns false only when a required text-based field is empty; a single space counts as filled,
   * and other component kinds never block sending.
   */
  public boolean allowEnableSendButton() {
    boolean allowEnable = true;
    if (entry.isRequired() && actionField != null) {
      String text = actionField.getText();
      if (text == null || text.length() == 0) {
        allowEnable = false;
      }
    }
    return allowEnable;
  }

  /**
   * On every key release it asks the OK button notifier to re-evaluate; the settings check covers
   * keys released after dispose has cleared them.
   */
  private class RequiredListener implements KeyListener {

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
      if (settings != null) {
        if (settings.getOkButtonNotifier() != null) {
          settings.getOkButtonNotifier().notifyOKButton();
        }
      }
    }
  }

  /**
   * Null-safe so it can be called after dispose has cleared settings.
   */
  private SymbolData getSymbolData() {
    if (settings != null) {
      return settings.getSymbolData();
    }
    return null;
  }

  /**
   * add the basic entry value to the attribute container
   */
  public void addAttributes(OrderAttributes attributes) {
    // A null value adds nothing, but an empty string from a blank number field is still stored as
    // an attribute.
    String value = getValue();
    if (value != null) {
      attributes.put(new StringAttribute(entry.getOrderAttributeID(), value));
    }
  }
}
