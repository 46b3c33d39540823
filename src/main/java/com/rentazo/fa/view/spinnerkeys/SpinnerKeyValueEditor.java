package com.rentazo.fa.view.spinnerkeys;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.SpinnerKeysLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * SpinnerKeyValueEditor provides an editor for the values of SpinnerKeys. The value of the editor can be accessed by
 * calling {@link #getValue() getValue()}. To set the value of the editor, call {@link #setValue(Number) setValue()}
 * with the new value.
 *
 * The IncrementType describes the type of value contained in the editor. When an edit is committed, the entered text
 * decides the resulting IncrementType: [X] marks a multiplier, [B/BP/BPS] marks basis points and [P/%] marks a size
 * percentage.
 */
public class SpinnerKeyValueEditor<T extends Number> extends JTextField implements ActionListener, FocusListener
{

  private static final long serialVersionUID = 19011298519287406L;

  /**
   * [+/-]X[1-20] OR XX[1-20]
   */
  protected static final String FMT_INCR_A = "(\\+|\\-)?(x|X){1}?([1-9]|1[0-9]|20)";

  /**
   * [1-20]X[+/-]
   */
  protected static final String FMT_INCR_B = "(\\+|\\-)?([1-9]|1[0-9]|20)(x|X){1}?";

  /**
   * [+/-]X OR XX
   */
  protected static final String FMT_INCR_C = "(\\+|\\-)?(x|X){1}?";

  /**
   * [+/-][0-999999]B
   */
  protected static final String FMT_BPS_A = "(\\+|\\-)?\\d+(b|B|bp|BP|bps|BPS){1}?";
  /**
   * [+/-]B[0-999999]
   */
  protected static final String FMT_BPS_B = "(\\+|\\-)?(b|B|bp|BP|bps|BPS){1}?\\d+";
  /**
   * [+/-][0-100]P
   */
  protected static final String FMT_PCT_A = "(\\+|\\-)?\\d+(p|P|%){1}?";

  /**
   * For getting the strings for the Warning Dialog Box.
   */
  protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(SpinnerKeysLangBundle.class,
      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * Factory method for creating dynamically typed editors.
   *
   * @param <K>            type of <code>Number</code> to create the editor with
   * @param editorMode     value mode for the editor
   * @param initialValue   initial value for the editor
   * @return newly created and configured <code>SpinnerKeyValueEditor</code>
   */
  public static <K extends Number> SpinnerKeyValueEditor<K> create(final IncrementType editorMode,
      final K initialValue)
  {
    return new SpinnerKeyValueEditor<K>(editorMode, initialValue);
  }

  /**
   * Factory method for creating dynamically typed editors.
   *
   * @param <K>            type of <code>Number</code> to create the editor with
   * @param editorMode     value mode for the editor
   * @param initialValue   initial value for the editor
   * @param columns        width of the editor
   * @return newly created and configured <code>SpinnerKeyValueEditor</code>
   */
  public static <K extends Number> SpinnerKeyValueEditor<K> create(final IncrementType editorMode,
      final K initialValue, final int columns)
  {
    return new SpinnerKeyValueEditor<K>(editorMode, initialValue, columns);
  }

  /**
   * Collection of <code>SpinnerKeyValueEditFinishedListeners</code> to notify when a commit happens.
   */
  protected final Collection<SpinnerKeyValueEditFinishedListener<T>> editFinishedListeners = new CopyOnWriteArrayList<SpinnerKeyValueEditFinishedListener<T>>();

  /**
   * ValueMode for the editor indicating what type of value is contained in the editor.
   */
  private IncrementType incrementType = IncrementType.PRICE_FIXED;

  /**
   * Last value of the editor.
   */
  private T value;

  /**
   * Price bases used when redrawing the text on focus gain and when parsing price text. Setting
   * them does not redraw the current text. New bases take effect on the next focus gain or commit.
   */
  private int serverPriceBase = 22;
  private int displayPriceBase = 22;

  /**
   * Initializes a new instance of the <code>SpinnerKeyValueEditor</code> class.
   *
   * @param editorMode     value mode for the editor
   * @param initialValue   initial value for the editor
   */
  public SpinnerKeyValueEditor(final IncrementType editorMode, T initialValue)
  {
    // The initial text comes from the two-argument formatter, which ignores the price bases.
    // focusGained later redraws it with them, so the text can change on first focus.
    super(SpinnerKeyValueFormatter.formatForEditing(editorMode, initialValue));

    this.incrementType = editorMode;
    value = initialValue;

    // The editor listens to itself: Enter and focus loss both commit. One edit can therefore
    // commit twice and notify listeners twice.
    addFocusListener(this);
    addActionListener(this);
    setHorizontalAlignment(JTextField.TRAILING);
  }

  /**
   * Initializes a new instance of the <code>SpinnerKeyValueEditor</code> class.
   *
   * @param editorMode     value mode for the editor
   * @param initialValue   initial value for the editor
   * @param columns        the width of the editor
   */
  public SpinnerKeyValueEditor(final IncrementType editorMode, final T initialValue, final int columns)
  {
    super(SpinnerKeyValueFormatter.formatForEditing(editorMode, initialValue), columns);
    this.incrementType = editorMode;
    this.value = initialValue;

    addFocusListener(this);
    addActionListener(this);
    setHorizontalAlignment(JTextField.TRAILING);
  }

  /**
   * Sets the value of the editor.
   *
   * @param newValue new value for the editor
   */
  public void setValue(T newValue)
  {
    // Does not notify edit-finished listeners and does not change the increment type.
    value = newValue;
    setText(SpinnerKeyValueFormatter.formatForEditing(incrementType, newValue));
  }

  /**
   * Sets the value mode of the editor.
   *
   * @param newMode new value mode
   */
  public void setIncrementType(final IncrementType newMode)
  {
    incrementType = newMode;
    // The stored value is kept as is and only redrawn in the new mode; no conversion between modes
    // is done.
    setText(SpinnerKeyValueFormatter.formatForEditing(newMode, value));
  }

  /**
   * Called by the editor when focus is gained. Reformats and selects the text.
   */
  @Override
  public void focusGained(FocusEvent ev)
  {
    // Replaces any text present with the last committed value, so uncommitted text is lost on
    // refocus. selectAll lets the first keystroke overwrite it.
    setText(SpinnerKeyValueFormatter.formatForEditing(incrementType, value, serverPriceBase, displayPriceBase));
    selectAll();
  }

  /**
   * Called when the editor loses focus. Tries to commit the edit.
   */
  @Override
  public void focusLost(FocusEvent ev)
  {
    // A failed commit leaves the typed text in place; nothing reverts it.
    commitEdit();
  }

  /**
   * Called when the editor receives an actionEvent. Causes commitEdit to be called.
   */
  @Override
  public void actionPerformed(ActionEvent ev)
  {
    commitEdit();
  }

  /**
   * Returns the editor increment type.
   *
   * @return editor value mode
   */
  public IncrementType getIncrementType()
  {
    return incrementType;
  }

  /**
   * DO NOTHING ON KEYLISTENER ADD
   */
  @Override
  public void addKeyListener(final KeyListener l)
  {
  }

  /**
   * Attempts to commit the current value of the editor to the editor data model. Parses the value, if it is a legal
   * value, it is commited, otherwise it is not commited and a false value is returned.
   *
   * @return a boolean indicating whether or not the commit completed
   */
  public boolean commitEdit()
  {
    // Initialize the return value, rawText value and start/end ValueMode
    boolean rValue = false;
    final String rawText = getText();
    // Mode at entry, kept to detect a switch into basis points after a successful parse.
    final IncrementType startMode = incrementType;
    IncrementType endMode = startMode;
    String parsableText = rawText; // Track any manipulation of the original string, if any.

    // Price modes only switch among price modes, and size modes among size modes. Any other mode
    // falls to default, commits nothing and still notifies listeners.
    switch (startMode)
    {
    // Determine if comforming PRICE_INCREMENT value
    case PRICE_FIXED:
    case PRICE_INCREMENT_MULTIPLIER:
    case PRICE_BASIS_POINTS:

      try
      {
        // Setup the Price Formatter, and ensure settings prevent any parse issue
        ParsePosition parsePosition;
        NumberFormat numberFormat;
        Number parseResult;
        double number;

        // Whole-string matches. Each pattern needs exactly one x or X, an optional sign and an
        // optional multiplier of 1 to 20 before or after it. "x5", "+20X", "3x" and a bare "x"
        // match; "x21" does not.
        if (Pattern.matches(FMT_INCR_A, rawText) || Pattern.matches(FMT_INCR_B, rawText)
            || Pattern.matches(FMT_INCR_C, rawText)) // ([\\+|\\-]x|X[1-20])|([\\+]|\\-[1-20]x|X)|([[\\+|\\-]x|X)
        {
          endMode = IncrementType.PRICE_INCREMENT_MULTIPLIER;

          // Let's clean up the string as it may have some odd values that the Number Formatter
          // will choke on (+,-,X,x, etc..)
          parsableText = rawText.toUpperCase().replaceAll("(X|\\+|\\-)", "");
          // Just in case the value is empty
          if (parsableText.equals(""))
          {
            // A bare "x" or "+x" therefore means a multiplier of 1.
            parsableText = "1";
          }
        }

        else
        {
          if (rawText.toUpperCase().contains("X"))
          {
            // Text with an X that missed the multiplier patterns, such as "x21", is rejected here
            // rather than read as a fixed price.
            throw (new NumberFormatException());
          }

          if (Pattern.matches(FMT_BPS_A, rawText) || Pattern.matches(FMT_BPS_B, rawText)) // ([\\+|\\-]\\d+[b|B])
          {
            // The character class removes every B, P and S after upper-casing, so "25bps" and
            // "-b10" reduce to "25" and "10".
            endMode = IncrementType.PRICE_BASIS_POINTS;

            // Let's clean up the string as it may have some odd values that the Number Formatter
            // will choke on ( -,+,B,b, etc...)
            parsableText = rawText.toUpperCase().replaceAll("[BPS]|\\+|\\-", "");
          }
          else
          // Do a standard PRICE_FIXED value
          {
            // Plain text keeps its sign here; a leading minus is undone by the absolute value
            // below.
            endMode = IncrementType.PRICE_FIXED;
          }
        }
        // END Check each of Patterns

        parsePosition = new ParsePosition(0);
        // This per-thread instance is shared with getNumberForSpinner, so its price bases and
        // exchange flag are set before every parse. Settings left by the previous caller on this
        // thread would otherwise apply.
        numberFormat = SpinnerKeyValueFormatter.getUniversalFormatter();

        // Now we format using the specific price formatter, but first we should set the
        // unknown values with the current pricing adjustments, and set the
        // universal formatter to allow decimal fractions.(Have to match-up results with
        // non-decimal based pricing)
        if (numberFormat instanceof UniversalNumberFormat)
        {
          ((UniversalNumberFormat) numberFormat).setPriceBases(getServerPriceBase(), getDisplayPriceBase());

          // Exchange literal values, such as fractions without decimal points, are only
          // allowed in fixed mode.
          ((UniversalNumberFormat) numberFormat).setExchangeFormatAllowed((endMode == IncrementType.PRICE_FIXED ? true
              : false));
        }

        // Do the parse since all values will be regular price values
        parseResult = numberFormat.parse(parsableText, parsePosition);

        // If this does not check-out complete bale with error
        if ((parseResult == null) || (parsePosition.getIndex() < parsableText.length()))
        {
          // Trailing characters make the whole entry invalid: "1.5abc" is rejected, not read as
          // 1.5.
          throw (new NumberFormatException());
        }

        // Get the result
        number = parseResult.doubleValue(); // See if valid

        // Committed prices are never negative: "-1.5" commits as 1.5. After this, a fixed price
        // typed without a decimal point or fraction, with a decimal server base, is read in
        // hundredths: "150" commits as 1.5.
        if (number < 0) number *= -1;

        // Scale result for ServerPriceBase since it is decimal, and the string did not have any decimals
        // points.
        if (endMode == IncrementType.PRICE_FIXED && rawText.indexOf('.') == -1
            && NumberFormatUtil.isDecimal(serverPriceBase) && !NumberFormatUtil.isFractionString(rawText))
          number /= 100.0;

        // All's Kosher so commit the value
        value = (T) Double.valueOf(number);
        // Price modes always store a Double and size modes an Integer, whatever T is. Mode and
        // value change only together, after a full parse.
        incrementType = endMode;
        rValue = true;

        // If this switched over to BPS mode, display the warning dialog.
        if (startMode != endMode && endMode == IncrementType.PRICE_BASIS_POINTS)
        {
          // Shown only on a switch into basis points from another mode. The dialog is modal, so
          // listeners are notified only after it is closed.
          displayBPSModeWarning();
        }

      }
      catch (NumberFormatException ex)
      {
        // No Need To Do anything here.
      }

      break;

    // Determine if comforming SIZE_INCREMENT value
    case SIZE_FIXED:
    case SIZE_MULTIPLE:
    case SIZE_PERCENTAGE:

      // Verify to see if it is a Valid Size Increment value yet.
      if (Pattern.matches(FMT_PCT_A, rawText)) // ([\\+|\\-]\\d+[p|P|%])
      {
        // Percent is tested before multiplier: "+5p" commits 5, "10%" commits 10.
        endMode = IncrementType.SIZE_PERCENTAGE;

        // Let's clean up the string as it may have some odd values that the Number Formatter
        // will choke on (+,-,P,p,%, etc..)
        parsableText = rawText.toUpperCase().replaceAll("P|%|\\+|\\-", "");
      }
      else if (Pattern.matches(FMT_INCR_A, rawText) || Pattern.matches(FMT_INCR_B, rawText)
          || Pattern.matches(FMT_INCR_C, rawText)) // ([\\+|\\-]x|X[1-20])|([\\+]|\\-[1-20]x|X)|([[\\+|\\-]x|X)
      {
        // Unlike the price branch, an empty remainder is not replaced by 1. A bare "x" parses to
        // null and is rejected.
        endMode = IncrementType.SIZE_MULTIPLE;

        // Let's clean up the string as it may have some odd values that the Number Formatter
        // will choke on (+,-,X,x, etc..)
        parsableText = rawText.toUpperCase().replaceAll("x|X|\\+|\\-", "");
      }
      else
      {
        // Text that matched no pattern, such as "x25", is parsed as is and fails at the first
        // letter.
        endMode = IncrementType.SIZE_FIXED;
      }

      // Now for the actually parse to extract the value assigned to this integer value.
      try
      {
        ParsePosition parsePosition = new ParsePosition(0);
        // Per-thread default-locale format; locale grouping such as "1,000" is accepted.
        NumberFormat numberFormat = SpinnerKeyValueFormatter.getNumberFormatter();
        Number parseResult = numberFormat.parse(parsableText, parsePosition);
        int number;

        // If the parse did not go well throw an exception.
        if ((parseResult == null) || (parsePosition.getIndex() < parsableText.length()))
        {
          throw (new NumberFormatException());
        }

        // Get the result
        number = parseResult.intValue(); // See if valid

        // Fractions are truncated before the sign is dropped: "-10.7" commits as 10.
        if (number < 0) number *= -1;

        // All's Kosher so commit the value
        value = (T) Integer.valueOf(number);
        incrementType = endMode;
        rValue = true;
      }
      catch (NumberFormatException ex)
      {
        // No Need To Do anything here.
      }

      break;

    default:
      break;
    }

    // Notify Listeners of change or error.
    notifyEditFinishedListeners();
    // Listeners are notified on success and failure alike and never receive this result, only the
    // editor.
    return rValue;
  }

  /**
   * Returns the value of the editor.
   *
   * @return editor's value
   */
  public T getValue()
  {
    return value;
  }

  public void setServerPriceBase(int serverPriceBase)
  {
    this.serverPriceBase = serverPriceBase;
  }

  public int getServerPriceBase()
  {
    return serverPriceBase;
  }

  public void setDisplayPriceBase(int displayPriceBase)
  {
    this.displayPriceBase = displayPriceBase;
  }

  public int getDisplayPriceBase()
  {
    return displayPriceBase;
  }

  /**
   * Add an <code>SpinnerKeyValueEditFinishedListener</code> to the collection.
   *
   * @param listener <code>SpinnerKeyValueEditFinishedListener</code> to add
   */
  public void addEditFinishedListener(final SpinnerKeyValueEditFinishedListener<T> listener)
  {
    editFinishedListeners.add(listener);
  }

  /**
   * Remove an <code>SpinnerKeyValueEditFinishedListener</code> from the collection.
   *
   * @param listener <code>SpinnerKeyValueEditFinishedListener</code> to remove
   */
  public void removeEditFinishedListener(final SpinnerKeyValueEditFinishedListener<T> listener)
  {
    editFinishedListeners.remove(listener);
  }

  /**
   * Notify <code>SpinnerKeyValueEditFinishedListener</code>s about an edit.
   */
  private void notifyEditFinishedListeners()
  {
    // CopyOnWriteArrayList iterates a snapshot, so a listener may add or remove listeners while
    // being notified. Null entries can be added and are skipped.
    for (SpinnerKeyValueEditFinishedListener<T> listener : editFinishedListeners)
    {
      if (listener != null)
      {
        listener.editFinished(this);
      }
    }
  }

  /**
   * Displays the basis points mode warning dialog.
   */
  protected void displayBPSModeWarning()
  {
    final Object[] options = new Object[1];

    // With an options array, JOptionPane shows only those buttons, so YES_NO_OPTION adds none: one
    // close button appears. The choice is ignored.
    Toolkit.getDefaultToolkit().beep();
    options[0] = stringBundle.getString("STCE_BPS_Close");

    JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(this),
        stringBundle.getString("STCE_BPSModeText"), stringBundle.getString("STCE_BPSModeTitle"), JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE, null, options, options[0]);

  }

}
