/*
 * A Swing spinner control: a rounded panel with a down or minus button, a center label that turns
 * into an editable text field on double-click, and an up or plus button. Text committed from the
 * editor is parsed by closeTextField into one of several modes (price in cents, level, size, tick
 * multiple, basis points), which sets the increment value, the type and the label text. Button
 * clicks are not applied here; they are handed with the label text and direction to one static
 * MultiKeyPressedThread shared by every instance. Change listeners are called through an
 * InvokeLater wrapper, and type listeners are called whenever changeType switches the type.
 */
package com.rentazo.fa.view.mm;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.lang.SpinnerKeysLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Listens to its own two buttons as an ActionListener and to the center label as a MouseListener.
 */
public class MMSpinnerKey extends JPanel implements ActionListener, MouseListener {

  protected static final ResourceHandler imageHandler = ResourceManager.getResourceHandler(ImageBundle.class, 
    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(SpinnerKeysLangBundle.class,
    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  protected static final String LABEL_STRING = "label";
  /**
   * Action command of the inline SpinnerKeyTextField.
   */
  protected static final String TEXTFIELD_STRING = "tf";

  /**
   * CENT, SIZE, MULTI and BASIS_POINTS get plus and minus icons; LEVEL, FIXED_PRICE and FIXED_SIZE
   * keep down and up arrow icons.
   */
  public static final int CENT_TYPE = 1;
  public static final int LEVEL_TYPE = 2;
  public static final int SIZE_TYPE = 3;
  public static final int MULTI_TYPE = 4;
  public static final int BASIS_POINTS_TYPE = 5;
  public static final int FIXED_PRICE_TYPE = 6;
  public static final int FIXED_SIZE_TYPE = 7;

  /**
   * Returned by getIncrementValue for LEVEL_TYPE and for any type not listed in its switch.
   */
  public static final double MM_LVL_LAYOUT_VALUE = -1.0;
  /**
   * Multiplier typed with a leading X and a count from 1 to 20, e.g. "x5" or "X20" matches, "X21"
   * and "X0" do not.
   */
  public static final String XAMOT = "(x|X)([1-9]|1[0-9]|20)";
  /**
   * Same count range with the X after it, e.g. "5x" or "20X".
   */
  public static final String TOMAX = "([1-9]|1[0-9]|20)(x|X)";
  public static final String MULTI_STRING = "(%s)";
  /**
   * Read from the default locale once at class load and built into BPS_REG_EXPR, so a later locale
   * change does not affect the pattern.
   */
  public static final char FORMAT_GROUPING_SEPARATOR = DecimalFormatSymbols.getInstance()
    .getGroupingSeparator();
  /**
   * One to four digits, or one digit, grouping separator and three digits, then one of the listed
   * suffixes: "25bp" and "1,000bps" (comma locale) match, "12345b" and "25Bps" do not.
   */
  public static final String BPS_REG_EXPR = "(((\\d{1,4})|(\\d{1}"
    + FORMAT_GROUPING_SEPARATOR + "\\d{3}))(b|B|bp|BP|bps|BPS){1})";

  /**
   * One instance for the whole class, created and started in the static block when the class
   * loads.
   */
  protected static final MultiKeyPressedThread keyPressedThread;

  static {
    keyPressedThread = new MultiKeyPressedThread();
    keyPressedThread.start();
  }

  protected String value;
  protected JButton downButton;
  protected JButton upButton;
  protected JTextField textField;
  protected NColoredButton label;
  /**
   * Copy-on-write lists let notification loops iterate a snapshot, so add or cleanup during a
   * notification does not throw ConcurrentModificationException.
   */
  protected final Collection<MMPriceChangedListener> changeListeners =
    new CopyOnWriteArrayList<MMPriceChangedListener>();
  protected final Collection<MMSpinnerTypeChangedListener> typeChangeListeners =
    new CopyOnWriteArrayList<MMSpinnerTypeChangedListener>();

  /**
   * Base tick for MULTI_TYPE; a value of zero or less makes closeTextField fall back to the
   * symbol's "oe.default.decimal.adjust" setting.
   */
  private double tickIncrement = 0.0;

  private double incrementValue = 1.0;
  /**
   * Tick count from the last multiple entry such as "5X"; double-click uses it to refill the
   * editor.
   */
  private double multiTick = 1.0;
  private int incrementType = CENT_TYPE;
  private boolean sizeMultiple = false;

  private SymbolData symbolData;

  /**
   * Set by press and cleared by release on the label only, since only the label has this listener.
   */
  private boolean mouseDown;

  public MMSpinnerKey() {
    addComponents();
  }

  /**
   * value must be set before addComponents, because the label and text field are built from it;
   * the no-argument constructor leaves it null.
   */
  public MMSpinnerKey(int type, double doubleValue) {
    incrementType = type;
    value = Double.toString(doubleValue);
    setIncrementValue(doubleValue);
    addComponents();
  }

  public MMSpinnerKey(int type, int intValue) {
    incrementType = type;
    value = Integer.toString(intValue);
    setIncrementValue(intValue);
    addComponents();
  }

  /**
   * Unlike the numeric constructors this leaves incrementValue at its default of 1.0.
   */
  public MMSpinnerKey(int incrementType, String stringValue) {
    this.incrementType = incrementType;
    value = stringValue;
    addComponents();
  }

  /**
   * The superclass constructor can call setFont before addComponents runs, while textField and
   * label are still null, so the guard skips that call.
   */
  public void setFont(Font inFont) {
    if(textField != null) {
      textField.setFont(inFont);
      label.setFont(inFont);
    }
  }

  /**
   * The text field is not toggled here; it is hidden except while editing.
   */
  public void setEnabled(boolean enabled) {
    downButton.setEnabled(enabled);
    upButton.setEnabled(enabled);
    label.setEnabled(enabled);
    super.setEnabled(enabled);
  }

  protected void addComponents() {
    ColoredRoundBorder roundBorder = new ColoredRoundBorder();
    // Nimbus gets one pixel more inset on each side than other looks and feels.
    if (LAFSettings.isNimbusLookAndFeel()) {
      roundBorder.setBorderInsets(new Insets(3, 4, 3, 4));
    } else {
      roundBorder.setBorderInsets(new Insets(2, 3, 2, 3));
    }
    setBorder(roundBorder);

    String downIconString = "spinnerdown";
    String upIconString = "spinnerup";
    if (incrementType == CENT_TYPE
        || incrementType == SIZE_TYPE
        || incrementType == MULTI_TYPE
        || incrementType == BASIS_POINTS_TYPE) {
      downIconString = "spinnerminus";
      upIconString = "spinnerplus";
    }

    // One border without outline is shared by both buttons and the label.
    ColoredRoundBorder roundNoOutlineBorder = new ColoredRoundBorder(false);
    roundNoOutlineBorder.setBorderInsets(new Insets(1, 1, 1, 1));

    downButton = UIResourceFactory.createColoredButton(imageHandler, downIconString);
    ((NColoredButton)downButton).setMyBorder(roundNoOutlineBorder);
    // Buttons do not take focus, so clicking them does not move keyboard focus.
    downButton.setFocusable(false);

    upButton = UIResourceFactory.createColoredButton(imageHandler, upIconString);
    ((NColoredButton)upButton).setMyBorder(roundNoOutlineBorder);
    upButton.setFocusable(false);

    textField = new SpinnerKeyTextField(value);
    textField.setHorizontalAlignment(JTextField.CENTER);

    label = new NColoredButton(value);
    label.setMyBorder(roundNoOutlineBorder);
    label.setHorizontalTextPosition(SwingConstants.CENTER);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.addMouseListener(this);

    // Label and text field share cell 1,1; the preferred size takes the larger of each dimension
    // so swapping them does not resize the panel, e.g. label 40x18 and field 50x16 give 50x18.
    JPanel labelPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow")) {
      public Dimension getPreferredSize() {
        Dimension pref = label.getPreferredSize();
        Dimension dim2 = textField.getPreferredSize();

        if(pref.width < dim2.width)
          pref.width = dim2.width;

        if(pref.height < dim2.height)
          pref.height = dim2.height;

        return pref;
      }
    };
    labelPanel.setOpaque(false);

    labelPanel.add(label, "1,1");
    labelPanel.add(textField, "1,1");
    // Only one of the two is visible at a time: the label normally, the field while editing.
    label.setVisible(true);
    textField.setVisible(false);

    // Columns: down button, divider, growing center, divider, up button.
    setLayout(new FormLayout("pref, pref, fill:default:grow, pref, pref", "fill:default:grow"));

    add(downButton, "1,1");
    add(ColoredButtonUtil.getVerticalSpinnerDivider(), "2,1");
    add(labelPanel, "3,1");
    add(ColoredButtonUtil.getVerticalSpinnerDivider(), "4,1");
    add(upButton, "5,1");

    LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
    if (theme != null && theme.isNimbusLookAndFeel()) {
      Color bg = theme.getButtonBgColor();
      if (bg != null) {
        setBackground(bg);
      }
    }

    setOpaque(false);

    // These commands are how actionPerformed tells the two buttons apart.
    downButton.setActionCommand("spinnerdown");
    upButton.setActionCommand("spinnerup");

    downButton.addActionListener(this);
    upButton.addActionListener(this);

    // cleanup undoes this registration with the shared thread.
    keyPressedThread.addSpinnerKey(this);
  }

  public void setComponentNames(String name) {
    downButton.setName("button.down."+ name);
    label.setName("label."+ name);
    textField.setName("textfield."+ name);
    upButton.setName("button.up."+ name);
  }

  public void addTypeChangeListener(MMSpinnerTypeChangedListener listener) {
    typeChangeListeners.add(listener);
  }

  protected void notifyTypeChangeListeners() {
    for (MMSpinnerTypeChangedListener listener : typeChangeListeners) {
      if (listener != null) {
        listener.typeChanged();
      }
    }
  }

  public void addChangeListener(MMPriceChangedListener listener) {
    changeListeners.add(listener);
  }

  /**
   * getIncrementType is read when the wrapped runnable runs, not when this method is called, so a
   * type change in between is what listeners see.
   */
  protected void notifyChangeListeners(final String value,
                                       final boolean up,
                                       final int numberOfClicks)
  {
    new InvokeLater() {
      public void run() {
        for(MMPriceChangedListener listener : changeListeners) {
          if(listener != null) {
            listener.valueChanged(getIncrementType(), value, up, numberOfClicks);
          }
        }
      }
    }.invoke();
  }

  public boolean isType(int newType)
  {
    boolean retVal = false;
    if (getIncrementType() == newType) {
      retVal = true;
    }
    return retVal;
  }

  /**
   * Does nothing for the current type; otherwise swaps both icons, loaded from the resource key
   * icon name plus "Image", and then notifies type listeners.
   */
  protected void changeType(int newType) {
    int oldType = getIncrementType();
    if(newType != oldType) {
      setIncrementType(newType);

      String downIconString = "spinnerdown";
      String upIconString = "spinnerup";
      if (newType == CENT_TYPE
          || newType == SIZE_TYPE
          || newType == MULTI_TYPE
          || newType == BASIS_POINTS_TYPE) {
        downIconString = "spinnerminus";
        upIconString = "spinnerplus";
      }
      downButton.setIcon(ImageUtil.loadImageIcon(
        imageHandler.getResource(downIconString + "Image"), 10));
      upButton.setIcon(ImageUtil.loadImageIcon(
        imageHandler.getResource(upIconString + "Image"), 10));

      notifyTypeChangeListeners();
    }
  }

  protected void closeTextField() {
    closeTextField(true);
  }

  /**
   * Parses the editor text, updates type, value and label, and always ends with the label shown;
   * returns true only when it switched into basis-points mode and left the warning for the caller
   * to show.
   */
  protected boolean closeTextField(boolean showMessageImmediately) {
    boolean needToShowBPSModeWarning = false;
    String multipleString = null;

    String text = textField.getText();

    int type = getIncrementType();
    // Basis-point input is ignored in size mode and falls through to the general parser there.
    if (Pattern.matches(BPS_REG_EXPR, text) && type != SIZE_TYPE) {
      try {
        double number;
        UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());

        format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
        format.setExchangeFormatAllowed(false);
        Number parseNumber = format.parse(text);
        number = parseNumber.doubleValue();

        // The label shows the value cut to an integer while incrementValue keeps the parsed
        // double, e.g. "25bp" gives label "25bps".
        int intNumber = (int) number;
        setIncrementValue(number);
        label.setText(intNumber + "bps");
        // The warning is shown only when switching into basis points from another type, not when
        // editing an existing basis-point value.
        if (type != BASIS_POINTS_TYPE) {
          changeType(BASIS_POINTS_TYPE);
          if (showMessageImmediately) {
            displayBPSModeWarning();
          }
          else {
            needToShowBPSModeWarning = true;
          }
        }

      } catch (ParseException e) {
        // On a parse failure type, value and label stay as they were.
        StringOut.println(e.getLocalizedMessage());
      } catch (NumberFormatException e) {
        StringOut.println(e.getLocalizedMessage());
      }
    }
    else {
      try {
        boolean isMultiple = false;
        // Both forms become count plus "X": "x5" gives text "5" and multipleString "5X"; "5x"
        // gives "5" and "5X". Any other text containing X throws and reaches the outer catch,
        // which changes nothing unless the text is a single "m".
        if(Pattern.matches(XAMOT, text) || Pattern.matches(TOMAX, text)) {
          multipleString = text.toUpperCase();
          text = multipleString.replaceAll("X", "");
          if(multipleString.startsWith("X")) {
            multipleString = text+"X";
          }
          isMultiple = true;
        } else {
          if(text.toUpperCase().contains("X")) {
            throw (new NumberFormatException());
          }
        }

        double number;
        UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
        if (symbolData != null) {
          format.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
        }
        if (isMultiple || (getIncrementType() == SIZE_TYPE)) {
          format.setExchangeFormatAllowed(false);
        }
        try {
          Number parseNumber = format.parse(text);
          number = parseNumber.doubleValue();
        }
        catch (ParseException e) {
          number = Util.parseDouble(text);
        }
        // A number typed in level mode switches the spinner back to cents.
        if(type == LEVEL_TYPE) {
          changeType(CENT_TYPE);
        }

        // Negative input is taken as its absolute value, since direction comes from the buttons.
        if(number < 0) {
          number *= -1;
        }
        // Size stays an integer count; for a multiple with a symbol the label shows total and
        // count, e.g. lot 100 and "5X" give "500(5x)", while incrementValue stays 5.
        if(type == SIZE_TYPE) {
          int intNumber = (int) number;
          String labelText = Integer.toString(intNumber);
          if (multipleString != null && multipleString.endsWith("X")) {
            if (symbolData != null) {
              double roundLotIncrement = 0.0;
              SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
              if (roundLotSize == null || ((Long) roundLotSize.getValue()).longValue() == 0) {
                roundLotIncrement = (int) CustomDefaultsUtil.getDoubleProperty(symbolData,
                  OESettingsData.getDefaults(),
                  symbolData.getSubscribedSymbolString(),
                  "oe.default.size",
                  1.0);
              }
              else {
                roundLotIncrement = ((Long) roundLotSize.getValue()).longValue();
              }

              labelText = (int) (roundLotIncrement * intNumber) + "(" + intNumber + "x)";
            }
            else {
              labelText += "x";
            }
          }
          label.setText(labelText);
          setIncrementValue(number);
          setSizeMultiple(isMultiple);
        } else {
          // The type is set directly here rather than through changeType, so icons and type
          // listeners are left as they were.
          if(multipleString != null) {
            setIncrementType(MULTI_TYPE);
            setMultiTick(number);
            double tickIncrement = getTickIncrement();
            if (tickIncrement <= 0 && symbolData != null) {
              tickIncrement = CustomDefaultsUtil.getDoubleProperty(symbolData,
                OESettingsData.getDefaults(),
                symbolData.getSubscribedSymbolString(),
                "oe.default.decimal.adjust",
                0.01);
            }
            // The count is scaled by the tick, e.g. tick 0.01 and "5X" give 0.05, and the label
            // gets "(5X)" appended.
            number = (tickIncrement * number);
          } else {
            setIncrementType(CENT_TYPE);
            int dotIndex = text.indexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
            // E.g. "25" becomes 0.25 and "0.25" stays 0.25; fraction strings and non-decimal
            // display bases keep the number as typed.
            if (dotIndex == -1
                && ((symbolData == null) || NumberFormatUtil.isDecimal(symbolData.getDisplayPriceBase()))
                && !NumberFormatUtil.isFractionString(text))
            {
              // whole numbers without a decimal separator are taken as cents
              number /= 100.0;
            }
          }
          setIncrementValue(number);
          String numberString;
          if (symbolData != null) {
            numberString = NumberFormatUtil.roundDoubleToDollarDisplay(number, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
          }
          else {
            numberString = NumberFormatUtil.roundDoubleToDollarDisplay(number);
          }
          if(multipleString != null) {
            numberString = numberString + MULTI_STRING;
            label.setText(numberString.replaceFirst("%s", multipleString));
          }
          else {
            label.setText(numberString);
          }
        }
      } catch (NumberFormatException nfe) {
        // A single "m" or "M" selects level mode, except in size mode; any other invalid text
        // leaves everything unchanged.
        if(text.length() == 1 && (text.charAt(0) == 'm' || text.charAt(0) == 'M')) {
          if (type != SIZE_TYPE) {
            changeType(LEVEL_TYPE);
            label.setText(MMSpinnerKeysView.MM_LEVEL_STRING);
          }
        }
      }
    }
    label.setVisible(true);
    textField.setVisible(false);
    repaint();
    return needToShowBPSModeWarning;
  }

  public void setTextField(String text) {
    setTextField(text, true);
  }

  /**
   * Sets the editor text and commits it at once; with showMessageImmediately false the caller gets
   * the warning flag back and can show the warning itself.
   */
  public boolean setTextField(String text, boolean showMessageImmediately) {
    boolean needToShowBPSModeWarning = false;
    textField.setText(text);
    needToShowBPSModeWarning = closeTextField(showMessageImmediately);
    return needToShowBPSModeWarning;
  }

  public double getIncrementValue() {
    double returnValue = 1.0;
    switch(getIncrementType()) {
      case CENT_TYPE:
      case SIZE_TYPE:
      case MULTI_TYPE:
      case BASIS_POINTS_TYPE:
        returnValue = incrementValue;
        break;
      case LEVEL_TYPE:
      default:
        returnValue = MM_LVL_LAYOUT_VALUE;
    }
    return returnValue;
  }

  public void setIncrementValue(double incrementValue) {
    this.incrementValue = incrementValue;
  }

  protected void setSizeMultiple(boolean isSizeMultiple) {
    sizeMultiple = isSizeMultiple;
  }

  public boolean isSizeMultiple() {
    return sizeMultiple;
  }

  /**
   * When value contains a lowercase "x", the count is taken from between the separators, e.g.
   * "500(5x)" splits to "500" and "5" and yields 5; otherwise the current editor text is parsed.
   */
  public int getIntValue() {
    String tokenValue = textField.getText();
    if(value.contains("x")) {
      String[] tokens = value.split("(\\(|\\)|X|x)");
      tokenValue = tokens[1];
    }
    return Util.parseInt(tokenValue);
  }

  /**
   * Only the label changes; incrementValue and the type stay as they were.
   */
  public void setNewValue(double inValue) {
    label.setText(Double.toString(inValue));
  }

  public void setNewValue(int inValue) {
    label.setText(Integer.toString(inValue));
  }

  /**
   * The current label text and direction go to the shared thread instead of being applied here.
   */
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();

    String newValue = label.getText();
    boolean up = true;

    if("spinnerdown".equals(command)) {
      up = false;
    }

    keyPressedThread.notifyKeyPressed(this, newValue, up);
  }

  /**
   * A double-click opens the editor; in MULTI_TYPE it is filled with the tick count, e.g.
   * multiTick 5.0 gives "5X", so committing it unchanged gives the same multiple again.
   */
  public void mouseClicked(MouseEvent e) {
    int clickCount = e.getClickCount();
    if(clickCount > 1) {
      if(getIncrementType() == MULTI_TYPE) {
        textField.setText(Integer.toString((int)getMultiTick())+'X');
      } else {
        textField.setText(label.getText());
      }
      textField.setVisible(true);
      label.setVisible(false);
      textField.requestFocus();
    }
  }

  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {
    mouseDown = true;
  }

  public void mouseReleased(MouseEvent e) {
    mouseDown = false;
  }

  public boolean isMouseDown() {
    return mouseDown;
  }

  /**
   * Never reports a minimum below the preferred size, so layouts do not squeeze the control.
   */
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public void cleanup() {
    keyPressedThread.removeSpinnerKey(this);
    changeListeners.clear();
    typeChangeListeners.clear();
  }

  /**
   * Enter and loss of focus both commit the edit through closeTextField.
   */
  class SpinnerKeyTextField extends JTextField implements ActionListener, FocusListener {

    public SpinnerKeyTextField(String text) {
      super(text);

      setColumns(4);

      addFocusListener(this);

      setActionCommand(TEXTFIELD_STRING);
      addActionListener(this);

      NSwingUtils.setMargin(this, new Insets(0, 0, 0, 0));
      setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }

    public void focusGained(FocusEvent e) {
      selectAll();
    }

    public void focusLost(FocusEvent e) {
      closeTextField();
    }

    public void actionPerformed(ActionEvent e) {
      closeTextField();
    }

    /**
     * Key listeners added from outside are dropped.
     */
    public void addKeyListener(KeyListener kl) { }

  }

  /**
   * A changed tick re-commits the editor text, which still holds the last entry, so a MULTI value
   * is recomputed with the new tick.
   */
  public void setTickIncrement(double tickIncrement) {
    double oldValue = this.tickIncrement;
    this.tickIncrement = tickIncrement;
    if (oldValue != this.tickIncrement) {
      closeTextField();
    }
  }

  public double getTickIncrement() {
    return tickIncrement;
  }

  /**
   * In size mode a new symbol re-commits the editor text, since the lot size used in the label
   * comes from the symbol.
   */
  public void setSymbolData(SymbolData symbolData) {
    SymbolData oldSymbolData = this.symbolData;
    this.symbolData = symbolData;
    if ((getIncrementType() == SIZE_TYPE) && (oldSymbolData != symbolData)) {
      closeTextField();
    }
  }

  public SymbolData getSymbolData()
  {
    return symbolData;
  }

  /**
   * Without symbol data the fixed default 22 is returned.
   */
  public int getDisplayPriceBase() {
    int displayPriceBase = 22;
    if (symbolData != null) {
      displayPriceBase = symbolData.getDisplayPriceBase();
    }
    return displayPriceBase;
  }

  /**
   * Without symbol data the fixed default -1 is returned.
   */
  public int getServerPriceBase() {
    int serverPriceBase = -1;
    if (symbolData != null) {
      serverPriceBase = symbolData.getServerPriceBase();
    }
    return serverPriceBase;
  }

  public void setIncrementType(int incrementType) {
    this.incrementType = incrementType;
  }

  public int getIncrementType() {
    return incrementType;
  }

  public void setMultiTick(double multiTick) {
    this.multiTick = multiTick;
  }

  public double getMultiTick() {
    return multiTick;
  }

  /**
   * Beeps, then shows a modal warning with one close button; because an options array is given,
   * those buttons replace the ones YES_NO_OPTION would add.
   */
  protected void displayBPSModeWarning()
  {
    Toolkit.getDefaultToolkit()
      .beep();

    Object[] options = { stringBundle.getString("STCE_BPS_Close") };

    JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(this),
      stringBundle.getString("STCE_BPSModeText"),
      stringBundle.getString("STCE_BPSModeTitle"),
      JOptionPane.YES_NO_OPTION,
      JOptionPane.WARNING_MESSAGE,
      null, options, options[0]);
  }

}
