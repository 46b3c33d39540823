/*
 * Provides a spinner for entering order sizes, built on a number model whose up/down steps can
 * snap to multiples of a round lot size. Key releases in the text field drive the editing path:
 * the typed text is committed to the model, then K/M multipliers or registered per-character
 * transforms rewrite the value, and letters can move focus on to another component. Numpad
 * plus/minus and Ctrl-arrows step the value, and focus and mouse listeners keep the whole number
 * selected for overtyping. The step and lot rounding state is set through the setIncrement family,
 * which must be called before spinning for the rounding to apply.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultFocusManager;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Number spinner for order sizes. Supports K/M multiplier keys, transform
 * keys, stepping by round lot size and numpad +/- increment/decrement.
 */
public class SizeIncrementEditor extends NumberSpinner {
    /**
     * Localized strings for the invalid-size warning dialog are loaded once per class from this
     * bundle.
     */
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    protected final static String INVALID_SIZE_TITLE = theStringBundle.getString("BCOP_InvalidSizeTitle");

    protected final static String INVALID_TEXT_MESSAGE = theStringBundle.getString("BCOP_InvalidTextMessage");

    protected final static String INVALID_TEXT_DELIM = theStringBundle.getString("BCOP_InvalidTextValueDelimiter");

    /**
     * Holds zero and is not read or written elsewhere in this class.
     */
    protected int currentSize = 0;

    protected int ctrlMultiplier = 5; // ctrl-arrow key size multiplier

    /**
     * Set on each key press and release; isUserRecentlyTyping compares against it.
     */
    private long lastKeyEventTimestamp = 0;

    /**
     * Default lower bound of zero, so a freshly built editor cannot spin below zero.
     */
    private final IncrementComparator defaultMinimum = new IncrementComparator(0.0);

    /**
     * Default upper bound; compareTo converts this value to the other number's type, so against an
     * Integer it acts as Integer.MAX_VALUE.
     */
    private final IncrementComparator defaultMaximum = new IncrementComparator(Double.MAX_VALUE);

    /**
     * Starts at 0.0 with a step of 100 until one of the setIncrement methods changes the step.
     */
    protected final NSpinnerModel model = new NSpinnerModel(0.0, defaultMinimum, defaultMaximum, 100.0);

    protected JFormattedTextField sizeTextField; // the spinner editor's text field

    protected boolean isCommitting = false; // true while the edit is being committed

    protected Component autoTabOutComponent = null; // focus is forwarded to this component after a letter key

    protected boolean isMultiplierKeysEnabled = true; // if true (default state) multiplier keys will cause input to change directly

    protected boolean isTabOutOnMultiplierKeys = false; // if true, pressing K or M moves focus to the next component

    /**
     * When false, K and M still trigger a commit but the multiplier stays 1, so the value does not
     * change.
     */
    private boolean enableKM = true;

    /**
     * Chooses 1,000,000 instead of 1000 as the M multiplier; only set through
     * setNotionalValueFieldSettings.
     */
    private boolean useMillionForM = false;

    /**
     * Once true, M multiplies whatever CompanyBrand.isSAC() returns; it is never reset.
     */
    private boolean isNotionalMillion = false;

    /**
     * Fallback step and round lot size, used when there is no symbol or no configured property.
     */
    private static int SIZE_INCREMENT_DEFAULT = 100;

    private static int SIZE_MULTIPLIER_DEFAULT = 1;

    /**
     * Must be set true before setIncrement(SymbolData) for the symbol's round lot attribute to be
     * consulted.
     */
    private boolean enableLotSizeSpinning = false;

    /**
     * Lot size used for rounding when spinning; -1 switches rounding off in both getNextValue and
     * getPreviousValue.
     */
    private double roundLotIncrement = -1;

    /**
     * Gates showRoundedAlertPopup, which the model schedules whenever a spin is snapped to a lot
     * multiple.
     */
    boolean enableRoundingAlert = true;

    private IncrementEditorRoundingAlert alert;

    int alpha = 0xFF;

    int increment = -5;

    /**
     * True only when the step came from a lot size; both rounding paths in NSpinnerModel require
     * it.
     */
    boolean incrementSetByLotSize = false;

    /**
     * Maps each trigger character to its transform; a later action registered for the same
     * character replaces the earlier one.
     */
    protected final Hashtable<Character, TextFieldTransformAction<Number>> transformActions = new Hashtable<>();

    /**
     * Grouping pattern without decimals, shared by the editor, the df formatter and format().
     */
    protected final String formatPattern = "###,###,###,###";

    /**
     * Assumes the default locale's number instance is a DecimalFormat; init applies formatPattern
     * to it.
     */
    final DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance();

    /**
     * Set with -DdebugSizeSpinner=true to print focus and model changes through logDebug.
     */
    private static boolean debugSpinner = Boolean.getBoolean("debugSizeSpinner");

    /**
     * When true, neither the mouse select-all listeners nor the parent's focus handling are
     * installed or called.
     */
    private static boolean disableSelectAllOnMouseRelease = Boolean.getBoolean("disableSelectAllOnMouseRelease");

    public SizeIncrementEditor(int textFieldWidth /*chars*/) {
        init(textFieldWidth, formatPattern);
    }

    public SizeIncrementEditor() {
        init(0, formatPattern);
    }

    /**
     * The model must be installed before the editor is created so the NumberEditor binds its text
     * field to this model; the key, focus and mouse listeners all go on that text field, not on
     * the spinner.
     */
    private void init(int width, String formatPattern) {
        this.setModel(model);
        df.applyPattern(formatPattern);
        sizeNumberEditor = new JSpinner.NumberEditor(this, formatPattern);
        this.setEditor(sizeNumberEditor);

        //set default textField parameters
        sizeTextField = sizeNumberEditor.getTextField();
        sizeTextField.setColumns(width);
        sizeTextField.addKeyListener(new SizeKeyListener());

        SizeFocusListener sizeFocusListener = new SizeFocusListener(sizeTextField);
        sizeTextField.addFocusListener(sizeFocusListener);

        if (!disableSelectAllOnMouseRelease) {
            sizeTextField.addMouseListener(sizeFocusListener);
            sizeTextField.addMouseMotionListener(sizeFocusListener);
        }

        sizeTextField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        //forward focus to the text field
        this.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                sizeTextField.requestFocus();
            }
        });

        alert = new IncrementEditorRoundingAlert(this);
    }

    private void installMyEnterActionWrapper() {
        Action origAction = sizeTextField.getActionMap().get("notify-field-accept");
        if (origAction != null) {
            class MyAction extends AbstractAction {
                Action orig = null;

                MyAction(Action orig) {
                    this.orig = orig;
                }

                @Override
                public void actionPerformed(ActionEvent e) {
                    orig.actionPerformed(e);
                    try {
                        String string = sizeTextField.getFormatter().valueToString(sizeTextField.getValue());
                        if (string != null)
                            sizeTextField.setText(string);
                        selectAllNow();
                    } catch (ParseException ex) {
                        StringOut.printException(ex);
                    }
                }
            }

            Action myAction = new MyAction(origAction);
            sizeTextField.getActionMap().put("notify-field-accept", myAction);
        }
    }

    /**
     * Registers the action under every character it reports, so one action can respond to several
     * keys.
     */
    public void addTransformAction(TextFieldTransformAction<Number> action) {
        for (Character key : action.getKeys()) {
            transformActions.put(key, action);
        }
    }

    /**
     * Removes every character the action lists, even one that a later action has since taken over.
     */
    public void removeTransformAction(TextFieldTransformAction<Number> action) {
        for (Character key : action.getKeys()) {
            transformActions.remove(key);
        }
    }

    /**
     * Any value change, including a spin by mouse on the arrow buttons, pulls focus back into the
     * text field.
     */
    public void addFocusOnChangeListener() {
        sizeNumberEditor.getSpinner().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (!sizeTextField.hasFocus()) sizeTextField.requestFocus();
            }
        });
    }

    /**
     * Sets the number of columns in the spinners text field (e.g. the
     * number displayed in the JTextField)
     */
    public void setColumns(int width /*chars*/) {
        sizeNumberEditor.getTextField().setColumns(width);
    }

    /**
     * allow the size spinner to have a blank/empty value
     *
     * @param emptyValue
     */
    public void setAllowEmptyValue(boolean emptyValue) {
        // The model and the text field formatter both get the flag so they agree on whether blank
        // text is a valid value; the new formatter reuses df and its pattern.
        model.setAllowEmptyValue(emptyValue);
        NumberFormatter formatter = new NumberSpinner.NeoNumberFormatter(model, df, emptyValue);

        DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
        sizeNumberEditor.getTextField().setFormatterFactory(factory);
    }

    /**
     * Adds step times multiplier, e.g. step 100 and ctrlMultiplier 5 from 1000 gives 1500, clamped
     * to the model maximum; the step is truncated to an int first, so a step of 0.5 adds nothing.
     */
    private void doMultiplyIncrement(int multiplier) {
        Number num = model.getNumber();
        if (num == null) return;

        int increment = model.getStepSize().intValue();
        double currentValue = model.getNumber().doubleValue();
        if (currentValue == Double.MAX_VALUE) return;
        currentValue += increment * multiplier;

        double max = ((Number) model.getMaximum()).doubleValue();
        if (currentValue > max) currentValue = max;

        model.setValue(currentValue);
    }

    /**
     * Mirror of doMultiplyIncrement: subtracts step times multiplier and clamps to the model
     * minimum, e.g. 300 minus 500 with minimum 0 gives 0.
     */
    private void doMultiplyDecrement(int multiplier) {
        Number num = model.getNumber();
        if (num == null) return;

        int increment = model.getStepSize().intValue();
        double currentValue = model.getNumber().doubleValue();
        if (currentValue == Double.MIN_VALUE) return;
        currentValue -= increment * multiplier;

        double min = ((Number) model.getMinimum()).doubleValue();
        if (currentValue < min) currentValue = min;

        model.setValue(currentValue);
    }

    /**
     * Called on each key release that is not an arrow or shift; K/M handling, transform handling
     * and focus forwarding run in that order and more than one may apply to the same key.
     */
    private void parseAndSetInput(KeyEvent keyEvent) {
        char keyChar = keyEvent.getKeyChar();
        long newSize = 0;

        // Worked case: with enableKM and useMillionForM false, 'm' gives 1000; with useMillionForM
        // true it gives 1000000; if isSAC() is true and the notional settings were never applied,
        // 'm' leaves the multiplier at 1.
        int multiplier = 1;
        if (enableKM) {
            if (keyChar == 'k' || keyChar == 'K') {
                multiplier = 1000;
            } else if (keyChar == 'm' || keyChar == 'M') {
                if (!CompanyBrand.isSAC() || isNotionalMillion) {
                    if (useMillionForM)
                        multiplier = 1000000;
                    else
                        multiplier = 1000;
                }
            }
        }

        boolean isMultiplierKey = validKeyPressed(keyChar);
        // isCommitting is raised around commitEdit so listeners reacting to the commit can tell it
        // apart from other value changes; the catch resets it because a failed parse skips the
        // reset after commitEdit.
        if (isMultiplierKey && isMultiplierKeysEnabled()) {
            try {
                setCommitting(true);
                commitEdit();
                setCommitting(false);
                Number num = model.getNumber();
                if (num != null) {
                    double currentValue = num.doubleValue();
                    // The cast to long truncates, e.g. 1.5 with K gives 1500 and 2.0005 with K
                    // gives 2000.
                    newSize = (long) (currentValue * multiplier);
                    model.setValue(newSize);
                    JTextField tfield = sizeNumberEditor.getTextField();
                    // The caret is moved to the end so further digits are appended to the
                    // multiplied number.
                    tfield.setCaretPosition(tfield.getText().length());
                }
            } catch (ParseException e) {
                setCommitting(false);
                StringOut.println(e.getMessage());
            }
        }

        // Transforms also commit the typed text first, so the action receives the value the user
        // sees; the result is selected so the next keystroke replaces it.
        if (transformActions.containsKey(keyChar)) {
            try {
                setCommitting(true);
                commitEdit();
                setCommitting(false);
                Number num = model.getNumber();
                if (num != null) {
                    TextFieldTransformAction<Number> action = transformActions.get(keyChar);
                    Number result = action.transformValue(model.getNumber());
                    model.setValue(result);
                    sizeNumberEditor.getTextField().selectAll();
                }
            } catch (ParseException e) {
                setCommitting(false);
                StringOut.println(e.getMessage());
            }

        }

        // A multiplier key is forwarded without its event so the letter is not typed into the next
        // component; any other letter travels with its event so that component receives it.
        // Without an auto-tab component, only K or M moves focus, and only when tab-out on
        // multiplier keys is enabled.
        if (Character.isLetter(keyChar)) {
            if (autoTabOutComponent != null) {
                if (isMultiplierKey && isMultiplierKeysEnabled())
                    OEView.forwardFocusWithKeystroke(autoTabOutComponent, null);
                else
                    OEView.forwardFocusWithKeystroke(autoTabOutComponent, keyEvent);
            } else if (isMultiplierKey && isMultiplierKeysEnabled() && isTabOutOnMultiplierKeys) {
                KeyboardFocusManager fm = DefaultFocusManager.getCurrentKeyboardFocusManager();
                fm.focusNextComponent();
            }
        }
    }

    /**
     * Returns the current edit value size as a String
     *
     * @return size
     */
    public String getCurrentEditValue() {
        // Returns "0" rather than an empty string when the field is blank, and returns the raw
        // text, grouping separators included, otherwise.
        if (sizeTextField.getText().length() > 0)
            return sizeTextField.getText();
        else
            return "0";
    }

    private String getTextFieldText() {
        if (sizeTextField.getText().length() > 0)
            return sizeTextField.getText();
        else
            return "";
    }

    /**
     * Returns the current edit value size as an Integer
     *
     * @return size
     */
    public Integer getCurrentEditTextAsInteger() {
        // Reads the raw text, not the committed model value, so uncommitted typing is included.
        return toIntegerValue(sizeTextField.getText());
    }

    /**
     * Returns the Value as an integer.
     *
     * @return an Integer if we can pull it out, null otherwise.
     */
    private static Integer toIntegerValue(final Object value) {
        // Returns null for null input, blank text or text neither parse step accepts; Booleans map
        // to 1 and 0 and other Numbers are truncated by intValue.
        Integer number = null;
        if (value != null) {
            int i = 0;
            if (value instanceof Integer) {
                number = ((Integer) value);
            } else if (value instanceof Number) {
                i = ((Number) value).intValue();
                number = (i);
            } else if (value instanceof Boolean) {
                final Boolean boolValue = (Boolean) value;
                i = boolValue ? 1 : 0;
                number = (i);
            } else {
                String str = value.toString();
                if (str != null)
                    str = str.trim();
                if (str != null && str.length() > 0) {
                    try {
                        // Plain parsing fails on grouped text such as "1,500", which the locale
                        // NumberFormat then parses to 1500 in locales that group with commas.
                        i = Integer.parseInt(str);
                        number = (i);
                    } catch (final Exception ex) {
                        try {
                            i = NumberFormat.getInstance().parse(str).intValue();
                            number = (i);
                        } catch (final Exception ex2) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return number;
    }

    private boolean validKeyPressed(char keyPressed) {
        if (keyPressed != 'k' && keyPressed != 'K' && keyPressed != 'm' && keyPressed != 'M')
            return false;
        else
            return true;
    }

    /**
     * Sets the Value locally and selects the text if the field has focus.
     *
     * @param num
     * the value to be set.
     */
    private void setValueLocal(Number num) {
        setValueLocal(num, true);
    }

    /**
     * Sets the Value locally and, if setFocus is true, selects the text
     * when the field has focus.
     *
     * @param num
     * the value to be set.
     */
    private void setValueLocal(Number num, boolean setFocus) {
        JTextField tfield = sizeNumberEditor.getTextField();
        boolean hasFocus = tfield.hasFocus();
        super.setValue(num);
        // Selection is deferred because the editor rewrites the text after the value changes,
        // which would clear a selection made now.
        if (hasFocus && setFocus) selectAllLater();
    }

    public void setValue(String valueStr) {
        try {
            Number num = null;
            // Text is parsed unless it is empty and the model allows empty values, in which case
            // the value becomes null; parsing empty text with empty values not allowed throws
            // ParseException, which is printed and leaves the value as it was.
            if ((valueStr != null && valueStr.length() != 0) || (model == null || !model.isAllowEmptyValue())) {
                num = NumberFormat.getNumberInstance().parse(valueStr);
                setValueLocal(num);
            } else
                setValueLocal(null);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (java.text.ParseException pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Despite the name, the value is stored as an Integer.
     */
    public void setDouble(int i) {
        setValueLocal(new Integer(i));
    }

    public void setDouble(double size) {
        setValueLocal(new Double(size));
    }

    /**
     * Sets the size locally and displays that size on the sizeField.
     *
     * @param defaultSize
     * the value to be set.
     */
    public void setDefaultSize(int defaultSize) {
        setDefaultSize(defaultSize, true);
    }

    /**
     * Sets the size locally and displays that size on the sizeField.
     *
     * @param defaultSize
     * the value to be set.
     */
    public void setDefaultSize(int defaultSize, boolean setFocus) {
        setValueLocal(new Integer(defaultSize), setFocus);
    }

    public void addDocumentListener(DocumentListener listener) {
        sizeNumberEditor.getTextField().getDocument().addDocumentListener(listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        sizeNumberEditor.getTextField().getDocument().removeDocumentListener(listener);
    }

    /**
     * Sets the amount to increase or decrease size count.
     *
     * @param inc
     * the increment value
     */
    public void setIncrement(int inc) {
        setIncrementLocal(inc);
    }

    /**
     * Setting a plain step this way sets roundLotIncrement to -1, which turns off lot rounding for
     * later spins.
     */
    public void setIncrement(double d) {
        setIncrementLocal(d);
        roundLotIncrement = -1;
    }

    public boolean isEnableRoundingAlert() {
        return enableRoundingAlert;
    }

    public void setEnableRoundingAlert(boolean enableRoundingAlert) {
        this.enableRoundingAlert = enableRoundingAlert;
    }

    /**
     * Sets the round lot increment to be same as lotSize
     *
     * @param d
     */
    public void setRoundLotIncrement(double d) {
        // Sets the lot size and the step together and marks the step as lot-based, which enables
        // snapping to multiples of d.
        roundLotIncrement = d;
        incrementSetByLotSize = true;
        setIncrementLocal(d);
    }

    /**
     * Resets to the default of 100 and non-lot stepping before deciding, so nothing from a
     * previous symbol carries over. With lot spinning on and a nonzero lot attribute, the step
     * becomes lot times the configured multiplier, e.g. lot 100 times 5 gives 500, and rounding is
     * enabled; otherwise the configured default size becomes the step and rounding stays off.
     */
    public void setIncrement(SymbolData symbolData) {
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        roundLotIncrement = SIZE_INCREMENT_DEFAULT;
        incrementSetByLotSize = false;
        if (symbolData == null) {
            setIncrementLocal(roundLotIncrement);
            return;
        }
        if (enableLotSizeSpinning) {
            SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
            if (roundLotSize != null) {
                if ((Long) roundLotSize.getValue() != 0) {
                    roundLotIncrement = (Long) roundLotSize.getValue() * CustomDefaultsUtil.getDoubleProperty(symbolData, oeDefaults, symbolData.getSubscribedSymbolString(), "oe.default.size.increment.multiplier", SIZE_MULTIPLIER_DEFAULT);
                    incrementSetByLotSize = true;
                }
            }
        }
        if (!incrementSetByLotSize) {
            roundLotIncrement = CustomDefaultsUtil.getDoubleProperty(symbolData, oeDefaults, symbolData.getSubscribedSymbolString(), "oe.default.size", SIZE_INCREMENT_DEFAULT);
        }

        setIncrementLocal(roundLotIncrement);
    }

    public void setLotSizeSpinning(boolean enableLotSizeSpinning) {
        this.enableLotSizeSpinning = enableLotSizeSpinning;
    }

    /**
     * As in setValueLocal, focus is read before the change and text is reselected later so a
     * focused user can overtype the value.
     */
    private void setIncrementLocal(Number num) {
        JTextField tfield = sizeNumberEditor.getTextField();
        boolean hasFocus = tfield.hasFocus();
        model.setStepSize(num);
        if (hasFocus) selectAllLater();
    }

    public double getIncrement() {
        return model.getStepSize().doubleValue();
    }

    public void setMinimum(double min) {
        model.setMinimum(min);
    }

    /**
     * Sets the upper bound; the parameter is the new maximum despite its name.
     */
    public void setMaximum(double min) {
        model.setMaximum(min);
    }

    /**
     * Getter method for the models current number
     *
     * @see NeoSpinnerNumberModel#getNumber
     */
    public Number getNumber() {
        Number number = null;
        if (model != null) {
            number = model.getNumber();
        }
        return number;
    }

    /**
     * Getter method for the models current number converted to a double
     *
     * @see NeoSpinnerNumberModel#getNumber
     */
    public double getDouble() {
        double retVal = 0.0;
        if (model != null) {
            Number num = model.getNumber();
            if (num != null) {
                retVal = num.doubleValue();
            }
        }
        return retVal;
    }

    /**
     * Getter method for the models current number converted to a int
     *
     * @see NeoSpinnerNumberModel#getNumber
     */
    public int getInteger() {
        int retVal = 0;
        if (model != null) {
            Number num = model.getNumber();
            if (num != null) {
                retVal = num.intValue();
            }
        }
        return retVal;
    }

    /**
     * Getter method for the models current number converted to a long
     *
     * @see NeoSpinnerNumberModel#getNumber
     */
    public long getLong() {
        long retVal = 0;
        if (model != null) {
            Number num = model.getNumber();
            if (num != null) {
                retVal = num.longValue();
            }
        }
        return retVal;
    }

    /**
     * Getter method for the models current number converted to a String
     *
     * @see NeoSpinnerNumberModel#getNumber
     */
    public String getText() {
        // Uses Number.toString, so a Double value of 1500 gives "1500.0" and not the grouped
        // display text; a null value gives an empty string.
        String retVal = "";
        if (model != null) {
            Number num = model.getNumber();
            if (num != null) {
                retVal = num.toString();
            }
        }
        return retVal;
    }

    // implemented because of problems in spinner/formatterfactory/formatter that
    //prevent a simple select all.
    private void selectAllLater() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                selectAllNow();
            }
        });
    }

    /**
     * Selects at once; callers on the event thread after a text rewrite use this in place of
     * selectAllLater.
     */
    private void selectAllNow() {
        JTextField textField = getTextField();
        NSwingUtils.selectAll(textField);
    }

    public void selectAll() {
        ViewUtil.selectAll(sizeTextField, sizeNumberEditor);
    }

    /**
     * Handles focus and, unless disabled by the system property, mouse release for the text field,
     * selecting all on entry so typing replaces the whole size.
     */
    private class SizeFocusListener extends SelectAllMouseReleasedFocusListener {

        public SizeFocusListener(JTextField textField) {
            super(textField);
        }

        /**
         * When a key event was posted before focus arrived, the field is seeded with that
         * character instead of being selected, a synthetic release for it is posted, and the
         * stored event is cleared so it is replayed only once.
         */
        public void focusGained(FocusEvent e) {
            logDebug("focus gained");
            if (postedKeyEvent == null) {
                if (!disableSelectAllOnMouseRelease) super.focusGained(e);
                klugdeForJFormattedTextFieldFocusIssue();
                super.selectAllNow();
            } else {
                JFormattedTextField fTextField = sizeNumberEditor.getTextField();
                fTextField.setText(String.valueOf(postedKeyEvent.getKeyChar()));
                EventQueue evtq = Toolkit.getDefaultToolkit().getSystemEventQueue();
                Date date = new Date();
                evtq.postEvent(new KeyEvent(sizeNumberEditor, KeyEvent.KEY_RELEASED, date.getTime(), 0, KeyEvent.VK_UNDEFINED, postedKeyEvent.getKeyChar()));
                postedKeyEvent = null;
            }
        }

        /**
         * Putting the caret at 0 keeps the start of a long number visible once the field no longer
         * has focus.
         */
        public void focusLost(FocusEvent e) {
            logDebug("focus lost");
            if (!disableSelectAllOnMouseRelease) super.focusLost(e);
            JTextField textField = getTextField();
            textField.setCaretPosition(0);
        }

        private void klugdeForJFormattedTextFieldFocusIssue() {
            JFormattedTextField field = getFormattedTextField();

            // resetting the text works around a JFormattedTextField focus issue
            field.setText(field.getText());
        }
    }

    /**
     * Extends the shared model so spinning up or down first snaps an off-lot size to the nearest
     * lot multiple in that direction before normal stepping resumes.
     */
    private class NSpinnerModel extends NeoSpinnerNumberModel {
        public NSpinnerModel(Double initial, Comparable<?> minimum, Comparable<?> maximum, Double step) {
            super(initial, minimum, maximum, step, false);
        }

        public void setAllowEmptyValue(boolean allowEmpty) {
            super.setAllowEmptyValue(allowEmpty);
        }

        public void setValue(Object value) {
            super.setValue(value);
            logDebug("model setValue: " + value);
        }

        @Override
        public Object getPreviousValue() {

            try {
                Object v = getValue();
                if (v instanceof Integer)
                    v = ((Integer)v).doubleValue();
                if (v instanceof Long)
                    v = ((Long)v).doubleValue();

                // Return next roundLotIncrement size below current size
                if (roundLotIncrement != -1 && v instanceof Double && incrementSetByLotSize) {
                    if((Double) v % roundLotIncrement != 0) {
                        double prev = (Double) v - ((Double) v % roundLotIncrement);
                        if(super.getMinimum().compareTo(prev) < 0) {
                            SwingUtilities.invokeLater(() -> showRoundedAlertPopup());
                            return prev;
                        }
                    }
                }

                Object obj = super.getPreviousValue();
                if (obj == null)
                    obj =super.getMinimum();
                return obj;
            } catch (Exception e) {
                return super.getMinimum();
            }
        }

        @Override
        public Object getNextValue() {
            try {
                Object v = getValue();
                if (v instanceof Integer)
                    v = ((Integer)v).doubleValue();
                if (v instanceof Long)
                    v = ((Long)v).doubleValue();
                // Return next increment of the roundLotSize here when current size is not a multiple of the round lot size
                if (roundLotIncrement != -1 && v instanceof Double ) {
                    double size = (double) v;
                    if(incrementSetByLotSize && (size % roundLotIncrement != 0)) {
                        double next = size + (roundLotIncrement - size % roundLotIncrement);
                        if (super.getMaximum().compareTo(next) >= 0) {
                            SwingUtilities.invokeLater(() -> showRoundedAlertPopup());
                            return next;
                        }
                    }
                }

                Object obj = super.getNextValue();
                if (obj == null)
                    obj =super.getMaximum();
                return obj;
            } catch (Exception e) {
                return super.getMaximum();
            }
        }
    }

    /**
     * Called later on the event thread from the model's rounding paths; does nothing when the
     * rounding alert is disabled.
     */
    public void showRoundedAlertPopup() {
        if(enableRoundingAlert) {
            alert.showRoundedAlertPopup();
        }
    }

    /**
     * Coordinates press, typed and release events so that a numpad plus or minus steps the spinner
     * without inserting a character or being treated as text input on release.
     */
    class SizeKeyListener implements KeyListener {
        /**
         * Set only by a handled numpad plus/minus press and cleared by the next press, by an
         * unrelated typed key or by a release of another key.
         */
        private boolean handledAddSubtractNumKeypad = false;

        public void keyPressed(KeyEvent e) {
            if (e.isConsumed()) return;

            lastKeyEventTimestamp = System.currentTimeMillis();
            handledAddSubtractNumKeypad = false;
            int keyCode = e.getKeyCode();

            // Only applies to numpad keys, only when the field has text and only when the
            // inherited plus/minus setting allows it; whitespace is trimmed so the formatter can
            // parse the value before it is stepped.
            if ((keyCode == KeyEvent.VK_ADD || keyCode == KeyEvent.VK_SUBTRACT) && e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD && !isEmptyText() && isIncDecOnPlusMinus()) {
                JFormattedTextField sizeTextField = getFormattedTextField();
                String currentValue = sizeTextField.getText();
                if (currentValue != null) { //trim the text if it has whitespace
                    String newCurrentValue = currentValue.trim();
                    if (newCurrentValue.length() != currentValue.length()) {
                        currentValue = newCurrentValue;
                        sizeTextField.setText(newCurrentValue);
                    }
                }

                if (keyCode == KeyEvent.VK_ADD) {
                    handledAddSubtractNumKeypad = true;
                    e.consume();
                    doIncrementSpinner();
                } else if (keyCode == KeyEvent.VK_SUBTRACT) {
                    handledAddSubtractNumKeypad = true;
                    e.consume();
                    doDecrementSpinner();
                }
            }
        }

        public void keyReleased(KeyEvent e) {
            int keyCode = e.getKeyCode();

            // The release of a handled numpad plus/minus is consumed and returns early so
            // parseAndSetInput does not see it.
            if (handledAddSubtractNumKeypad && (keyCode == KeyEvent.VK_ADD || keyCode == KeyEvent.VK_SUBTRACT)) {
                e.consume();
                return;
            }
            handledAddSubtractNumKeypad = false;

            lastKeyEventTimestamp = System.currentTimeMillis();

            JFormattedTextField sizeTextField = sizeNumberEditor.getTextField();
            String currentValue = sizeTextField.getText();
            if (currentValue != null) { //trim the text if it has whitespace
                String newCurrentValue = currentValue.trim();
                if (newCurrentValue.length() != currentValue.length()) {
                    sizeTextField.setText(newCurrentValue);
                }
            }

            // Plain arrows are left to the spinner; only Ctrl-arrows get the extra multiplied
            // step, e.g. Ctrl-Up with step 100 adds 500.
            if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_KP_UP) {
                if ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                    doMultiplyIncrement(ctrlMultiplier);
                }
            } else if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_KP_DOWN) {
                if ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                    doMultiplyDecrement(ctrlMultiplier);
                }
            } else if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_KP_LEFT || keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_KP_RIGHT || keyCode == KeyEvent.VK_SHIFT) {
                //ignore left/right and shift keys
            } else {
                // Every other released key may rewrite the value, and then an action event is
                // fired so listeners see each edit.
                parseAndSetInput(e);
                fireActionEvent();
            }
        }

        public void keyTyped(KeyEvent e) {
            int keyChar = e.getKeyChar();
            // The flag is cleared on any other typed key, so it covers only the one key press that
            // set it.
            if (handledAddSubtractNumKeypad && (keyChar == '+' || keyChar == '-'))
                e.consume();
            else
                handledAddSubtractNumKeypad = false;
        }
    }

    /**
     * Treats a key event within the last 400 ms as active typing, e.g. one 399 ms ago returns true
     * and one 400 ms ago returns false.
     */
    public boolean isUserRecentlyTyping() {
        return (System.currentTimeMillis() - lastKeyEventTimestamp) < 400; //400ms threshold
    }

    /**
     * Returns the textField object from the Number Editor.
     *
     * @return JTextField
     */
    public JTextField getTextField() {
        JTextField textField = null;
        JSpinner.DefaultEditor spinner = (JSpinner.DefaultEditor) this.getEditor();
        JFormattedTextField obj = spinner.getTextField();
        if (obj != null) {
            textField = obj;
        }
        return textField;
    }

    /**
     * Returns the JFormattedTextField object from the Number Editor.
     *
     * @return JFormattedTextField
     */
    public JFormattedTextField getFormattedTextField() {
        JSpinner.DefaultEditor spinner = (JSpinner.DefaultEditor) this.getEditor();
        return spinner.getTextField();
    }

    /**
     * The text field is made non-editable along with disabling the spinner so keyboard input stops
     * as well.
     */
    public void setEnabled(boolean enabled) {
        JTextField textField = getTextField();
        if (textField != null) {
            textField.setEditable(enabled);
            super.setEnabled(enabled);
        } else {
            super.setEnabled(enabled);
        }
    }

    public boolean isCommitting() {
        return isCommitting;
    }

    public void setCommitting(boolean isUpdating) {
        this.isCommitting = isUpdating;
    }

    public void setCurrentEditValue(String text) {
        sizeTextField.setText(text);
    }

    public JFormattedTextField getSizeTextField() {
        return sizeTextField;
    }

    public String format(double size) {
        if (df != null)
            return df.format(size);
        else
            return String.valueOf(size);
    }

    /**
     * Checks the raw text with Util.parseLong; on failure the old size is formatted, written back
     * both as text and as value, and a warning shows the rejected text between the delimiter
     * strings. Returns whether the text parsed.
     */
    public boolean warnOnInvalidSizeText(double oldSize) {
        String sizeText = getTextFieldText();
        logDebug("size text= " + sizeText + ", value= " + getValue());
        boolean valid = false;
        try {
            Util.parseLong(sizeText);
            valid = true;
        } catch (NumberFormatException ex) {
            valid = false;
        }
        
        if(!valid) {
            // format uses the no-decimal grouping pattern, so an old size of 1500.7 is restored as
            // "1,501" in a locale grouping with commas.
            String s = format(oldSize);
            setCurrentEditValue(s);
            setValue(s);
            JOptionPane.showMessageDialog(this, INVALID_TEXT_DELIM + sizeText + INVALID_TEXT_DELIM + INVALID_TEXT_MESSAGE, INVALID_SIZE_TITLE, JOptionPane.WARNING_MESSAGE);
        }
        
        return valid;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    public void setSize(Dimension d) {
        super.setSize(d);
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
    }

    public void setAutoTabOutComponent(Component autoTabOutComponent) {
        this.autoTabOutComponent = autoTabOutComponent;
    }

    KeyEvent postedKeyEvent = null;

    /**
     * The stored event is consumed by SizeFocusListener the next time the field gains focus.
     */
    public void postKeyEvent(KeyEvent e) {
        this.postedKeyEvent = e;
    }

    public boolean isMultiplierKeysEnabled() {
        return this.isMultiplierKeysEnabled;
    }

    public void setMultiplierKeysEnabled(boolean isMultiplierKeysEnabled) {
        this.isMultiplierKeysEnabled = isMultiplierKeysEnabled;
    }

    public boolean isTabOutOnMultiplierKeys() {
        return isTabOutOnMultiplierKeys;
    }

    public void setTabOutOnMultiplierKeys(boolean isTabOutOnMultiplierKeys) {
        this.isTabOutOnMultiplierKeys = isTabOutOnMultiplierKeys;
    }

    /**
     * A Number that can serve as a model bound and compare itself with any boxed primitive type.
     */
    public static class IncrementComparator extends Number implements Comparable<Number> {

        private final Double value;

        public IncrementComparator(Double value) {
            this.value = value;
        }

        public double doubleValue() {
            return this.value;
        }

        public float floatValue() {
            return this.value.floatValue();
        }

        public int intValue() {
            return this.value.intValue();
        }

        public long longValue() {
            return this.value.longValue();
        }

        /**
         * Converts its own value to the other number's type before comparing, e.g. 0.5 against
         * Integer 0 compares as 0 and so reports equal; numbers of any other type also report
         * equal.
         */
        public int compareTo(Number number) {
            if (number instanceof Double) return this.value.compareTo(number.doubleValue());
            if (number instanceof Float) return Float.valueOf(this.value.floatValue()).compareTo((Float) number);
            if (number instanceof Integer) return Integer.valueOf(this.value.intValue()).compareTo((Integer) number);
            if (number instanceof Long) return Long.valueOf(this.value.longValue()).compareTo((Long) number);
            if (number instanceof Short) return Short.valueOf(this.value.shortValue()).compareTo((Short) number);
            if (number instanceof Byte) return Byte.valueOf(this.value.byteValue()).compareTo((Byte) number);
            return 0;
        }

    }


    /**
     * Also marks the field as a notional field, which lets M multiply regardless of brand for the
     * rest of this editor's life.
     */
    public void setNotionalValueFieldSettings(boolean enable, boolean useMillionForM) {
        this.enableKM = enable;
        this.useMillionForM = useMillionForM;
        isNotionalMillion = true;
    }

    private void logDebug(String text) {
        if (debugSpinner) {
            StringOut.println("debugSizeSpinner: " + text);
        }
    }

}
