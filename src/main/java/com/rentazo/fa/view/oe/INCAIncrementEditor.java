/*
 * A numeric spinner for an order size that steps either by a fixed increment or by a symbol's
 * round lot size, backed by an INCASpinnerModel that holds the value, its range and the step.
 * Stepping goes through doIncrement and doDecrement, reached from the mouse wheel or called
 * directly; they ask the model for the next or previous value and write it back with setValue.
 * setIncrement(SymbolData) reads per-symbol settings to choose the step and tells the model
 * whether lot-size rounding applies, so setLotSizeSpinning must be called before it to have any
 * effect. Text-field listeners select the text on focus and, when the model reports the
 * enumeration increment type, recolor typed values and snap them to the allowed list. A hidden
 * sample text field in the current font keeps the preferred height tall enough for that font.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.IncrementEditorRoundingAlert;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

@SuppressWarnings({"SerializableHasSerializationMethods",
                   "NonSerializableFieldInSerializableClass",
                   "NonSerializableFieldInSerializableClass",
                   "NonSerializableFieldInSerializableClass"})
public class INCAIncrementEditor extends JSpinner {

    //used by getPreferredSize in setFont
    private JTextField tmpField = null;

    // Cached editor whose formatted text field holds the typed text; it is set once in initEditor
    // and used by every text read and write below.
    private JSpinner.DefaultEditor editor;
    private final INCASpinnerModel model;
    // Read only by setIncrement(SymbolData), so a change affects the step from the next such call
    // onward.
    private boolean enableLotSizeSpinning = false;
    // Fallback step used when no symbol is given or the size setting is absent.
    private static int SIZE_INCREMENT_DEFAULT = 100;
    // Fallback multiplier for the round lot size when no multiplier setting is found.
    private static int SIZE_MULTIPLIER_DEFAULT = 1;
    // Handed to the model so lot-size rounding can show a popup; field initializers run before the
    // constructor body, so it exists when the model is built.
    private IncrementEditorRoundingAlert alert = new IncrementEditorRoundingAlert(this);

    public INCAIncrementEditor() {
        // initEditor reads the editor that JSpinner installs for this model, so it runs after
        // setModel; setupListeners needs the text field that initEditor cached.
        model = new INCASpinnerModel(alert);
        setModel(model);
        initEditor();
        setupListeners();
    }

    // Adopts the spinner's current editor if it is a DefaultEditor, and otherwise installs a new
    // DefaultEditor, so that this.editor always has a text field to work with.
    private void initEditor() {
        JComponent editor = this.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            this.editor = (JSpinner.DefaultEditor) editor;
        } else {
            this.editor = new JSpinner.DefaultEditor(this);
            this.setEditor(this.editor);
        }
        // A 1-pixel empty border replaces the look-and-feel border, and under Nimbus the text is
        // right-aligned.
        JFormattedTextField field = this.editor.getTextField();
        field.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        if (LookAndFeelUtil.isLookAndFeelNimbus())
            field.setHorizontalAlignment(SwingConstants.RIGHT);
        // Made editable and enabled so a size can be typed directly instead of only being spun.
        field.setEditable(true);
        field.setEnabled(true);
    }

    // Sets the text field's width in columns, which drives the spinner's preferred width.
    public void setColumns(int columns) {
        this.editor.getTextField().setColumns(columns);
    }

    // Every document change reruns checkValue, so the text color follows validity while typing;
    // focus on the spinner itself is passed on to the text field, and wheel scrolling steps the
    // value.
    protected void setupListeners() {
        JFormattedTextField textField = this.editor.getTextField();
        if (textField != null) {
            textField.addFocusListener(new ValueFocusListener());
            textField.getDocument().addDocumentListener(new DocumentListener() {

                public void insertUpdate(DocumentEvent e) {
                    INCAIncrementEditor.this.checkValue();
                }

                public void changedUpdate(DocumentEvent e) {
                    INCAIncrementEditor.this.checkValue();
                }

                public void removeUpdate(DocumentEvent e) {
                    INCAIncrementEditor.this.checkValue();
                }
            });
        }

        this.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                INCAIncrementEditor.this.editor.getTextField().requestFocus();
            }
        });
        this.addMouseWheelListener(new MyMouseWheelListener());
    }

    // Sets a fixed decimal step in the model and leaves the lot-size flag as it was.
    public void setIncrement(double increment) {
        this.model.setIncrement(increment);
    }

    // Installs a list of allowed values, which the model stores as Doubles; the list must be
    // sorted ascending for the binary searches in this class.
    public void setIncrement(int[] increment) {
        this.model.setIncrement(increment);
    }

    // Chooses the step for a symbol. With lot-size spinning enabled and a non-zero round lot, the
    // step is the lot size times the multiplier setting; otherwise it is the size setting,
    // defaulting to 100. A null symbol keeps 100 and turns lot-size rounding off.
    public void setIncrement(SymbolData symbolData) {

        final OrderEntryDefaults defaultPreferences = OESettingsData.getDefaults();

        double increment = SIZE_INCREMENT_DEFAULT;
        boolean incrementSetByLotSize = false;

        if (symbolData != null) {
            if (enableLotSizeSpinning) {
                // attribute 2352: round lot size
                SymbolAttributeData attRoundLotSize = symbolData.getAttribute(2352);
                if ((attRoundLotSize != null) &&
                    ((Long) attRoundLotSize.getValue()) != 0) {
                    // Example: a round lot of 100 with a multiplier setting of 2 gives a step of
                    // 200; with no multiplier setting, the default of 1 keeps it at 100.
                    increment = (Long) attRoundLotSize.getValue() *
                                CustomDefaultsUtil.getDoubleProperty(symbolData,
                                                                     defaultPreferences,
                                                                     symbolData.getSubscribedSymbolString(),
                                                                     "oe.default.size.increment.multiplier",
                                                                     SIZE_MULTIPLIER_DEFAULT);

                    incrementSetByLotSize = true;
                }
            }

            if (!incrementSetByLotSize) {
                increment = CustomDefaultsUtil.getDoubleProperty(symbolData,
                                                                 defaultPreferences,
                                                                 symbolData.getSubscribedSymbolString(),
                                                                 "oe.default.size",
                                                                 SIZE_INCREMENT_DEFAULT);
            }
        }
        // Tells the model whether stepping should round off-grid values to multiples of the step;
        // when false, the step is simply added or subtracted.
        this.model.setLotSizeSpinning(incrementSetByLotSize);
        this.model.setIncrement(increment);
    }

    public void setLotSizeSpinning(boolean enable) {
        enableLotSizeSpinning = enable;
    }

    // Updates the model's cap, which also clamps the stored value; in enumeration type, the
    // displayed integer is also lowered to the new cap.
    public void setMaximum(double max) {
        this.model.setMaximum(max);
        if (this.model.getIncrementType() == INCASpinnerModel.INCREMENT_ENUMERATION) {
            int imax = (int) max;
            int currentValue = this.getInteger();
            if (currentValue > imax)
                setInteger(imax);
        }
    }

    // Snaps value to the allowed list. It goes first to the smallest entry at or above the value,
    // or to the last entry if the value exceeds them all, then walks up while below the minimum
    // and down while above the maximum. With entries 0, 1000 and 2000 and a maximum of at least
    // 2000, 1500 becomes 2000 and 5000 becomes 2000.
    public void setInteger(int value) {
        int min = (int) this.model.getMinimum();
        int max = (int) this.model.getMaximum();

        int index = 0;
        Number[] possibleValues = (Number[]) this.model.getIncrement();
        index = Arrays.binarySearch(possibleValues, (double) value);
        if (index < 0) {
            index = -(index + 1);
        }
        if ((index >= 0) && (index < possibleValues.length)) {
            value = possibleValues[index].intValue();
        } else if (index >= possibleValues.length) {
            value = possibleValues[possibleValues.length - 1].intValue();
        }
        // Walks up the list from the snapped position while the value is still below the minimum.
        for (; (value < min) && (index < possibleValues.length); index++) {
            value = possibleValues[index].intValue();
        }
        // Restarts from the top entry and walks down while the value exceeds the maximum, so the
        // maximum wins when both limits cannot be met.
        index = possibleValues.length - 1;
        for (; (value > max) && (index >= 0); index--) {
            value = possibleValues[index].intValue();
        }
        // Passed as a String, so setValue only replaces the text; the model value changes when the
        // field commits it.
        this.setValue("" + value);
    }

    // Returns the current editor's text field, or null if it is not a JTextField; it assumes the
    // editor is a DefaultEditor and reads it afresh on each call.
    public JTextField getTextField() {
        JTextField retField = null;
        INCAIncrementEditor.DefaultEditor spinner = (INCAIncrementEditor.DefaultEditor) this.getEditor();
        Object obj = spinner.getTextField();
        if (obj instanceof JTextField) {
            retField = (JTextField) obj;
        }
        return retField;
    }

    // Returns the model value truncated to int, or 0 when the model holds no Number.
    public int getInteger() {
        int retVal = 0;
        if (model != null) {
            Object num = model.getValue();
            if (num instanceof Number) {
                retVal = ((Number) num).intValue();
            }
        }
        return retVal;
    }

    // Parses with the default locale's number format, so grouping separators are accepted; text
    // that fails to parse, including empty text, gives 0.
    public Double getEditorValue()//move to model
    {
        String txt = this.editor.getTextField().getText();
        double number = 0;
        try {
            number = NumberFormat.getInstance().parse(txt).doubleValue();
        } catch (ParseException ignored) {
        }
        return number;
    }

    // The model ignores the type and only resets its value to newValue, clamped to its range,
    // while the AWT tree lock is held.
    public void setIncrementType(int incrementType, double newValue) {
        synchronized (this.getEditor().getTreeLock()) {
            model.setIncrementType(incrementType, newValue);
        }
    }

    public JComponent getTextObject() {
        return this.getEditor();
    }

    // Replaces the text only; nothing reaches the model until the field commits it.
    public void setText(String text) {
        this.editor.getTextField().setText(text);
    }

    // In enumeration type, moves to the entry after the typed value, or to the first entry above
    // it when the text is not in the list. With entries 0, 1000 and 2000, text 1000 gives 2000 and
    // text 1500 gives 2000. At the end of the list nothing changes and null is returned. Otherwise
    // the model's next value is applied, and null means the value would not change.
    public Object doIncrement() {
        Object value = null;
        if (model.getIncrementType() == INCASpinnerModel.INCREMENT_ENUMERATION) {
            Number[] possibleValues = (Number[]) model.getIncrement();
            int index = Arrays.binarySearch(possibleValues, getEditorValue());
            if (index >= 0) {
                index++;
            } else {
                index = -(index + 1);
            }
            if ((index >= 0) && (index < possibleValues.length)) {
                value = possibleValues[index];
                setInteger(possibleValues[index].intValue());
            }
        } else {
            value = getNextValue();
            if (value != null)
                setValue(value);
        }
        return value;
    }

    // Mirrors doIncrement. An exact match moves one entry down, and text between entries moves to
    // the entry just below it: 1500 with entries 0, 1000 and 2000 gives insertion point 2 minus 1,
    // so 1000. Below the first entry nothing changes and null is returned.
    public Object doDecrement() {
        Object value = null;
        if (this.model.getIncrementType() == INCASpinnerModel.INCREMENT_ENUMERATION) {
            Number[] possibleValues = (Number[]) this.model.getIncrement();
            int index = Arrays.binarySearch(possibleValues, getEditorValue());
            if (index >= 0) {
                index--;
            } else {
                index = -(index + 1) - 1;
            }
            if ((index >= 0) && (index < possibleValues.length)) {
                value = possibleValues[index];
                setInteger(possibleValues[index].intValue());
            }
        } else {
            value = getPreviousValue();
            if (value != null)
                setValue(value);
        }
        return value;
    }

    // A String only replaces the text; a Number equal to the current value is skipped so no change
    // event fires; anything else goes through JSpinner to the model.
    public void setValue(Object value) {
        if (value instanceof String) {
            this.setText(String.valueOf(value));
        } else {
            boolean setValue = true;
            Object currentValue = this.getValue();
            if ((value instanceof Number) && (currentValue instanceof Number)) {
                if (value.equals(currentValue)) {
                    setValue = false;
                }
            }
            if (setValue) {
                super.setValue(value);
            }
        }
    }

    // In enumeration type, colors the text black when it parses to a listed value and red
    // otherwise; in decimal type, the color is left alone.
    private void checkValue() {
        if (this.model.getIncrementType() == INCASpinnerModel.INCREMENT_ENUMERATION) {
            Number[] possibleValues = (Number[]) this.model.getIncrement();
            int index = Arrays.binarySearch(possibleValues, getEditorValue());
            if (index >= 0) {
                this.editor.getTextField().setForeground(Color.BLACK);
            } else {
                this.editor.getTextField().setForeground(Color.RED);
            }
        }
    }

    // On focus gain, selects the whole text. On focus loss in enumeration type, snaps the typed
    // value to the first entry at or above it, or to the last entry, and then refreshes the color.
    class ValueFocusListener implements FocusListener {

        public void focusGained(FocusEvent e) {
            INCAIncrementEditor.this.selectAllLater();
        }

        public void focusLost(FocusEvent e) {
            if (INCAIncrementEditor.this.model.getIncrementType() == INCASpinnerModel.INCREMENT_ENUMERATION) {
                Number[] possibleValues = (Number[]) INCAIncrementEditor.this.model.getIncrement();
                int index = Arrays.binarySearch(possibleValues, getEditorValue());
                if (index < 0) {
                    index = -(index + 1);
                }
                if ((index >= 0) && (index < possibleValues.length)) {
                    INCAIncrementEditor.this.setInteger(possibleValues[index].intValue());
                } else if (index >= possibleValues.length) {
                    INCAIncrementEditor.this.setInteger(possibleValues[possibleValues.length - 1].intValue());
                }
                INCAIncrementEditor.this.checkValue();
            }
        }
    }

    /**
     * An extension to {@link #commitEdit()} that won't commit if the textfield is blank.
     */
    public void commitEditNotEmpty() {
        // commitEdit throws ParseException for text the formatter rejects; that case and empty
        // text both leave the model value unchanged.
        try {
            String testString = this.getTextField().getText();
            if (testString != null && testString.length() > 0) {
                this.commitEdit();
            }
        } catch (ParseException e) {
            // not a valid number so don't commit
        }
    }

    // Deferred with invokeLater so the selection runs after the current focus event has been
    // handled.
    private void selectAllLater() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                INCAIncrementEditor.this.selectAll();
            }
        });
    }

    public void selectAll() {
        ViewUtil.selectAll(this.editor.getTextField(), this.editor);
    }

    // Skips painting at zero width or height; otherwise it paints normally and then draws the
    // focus decoration on top.
    public void paint(Graphics g) {
        if ((this.getWidth() > 0) && (this.getHeight() > 0)) {
            super.paint(g);
            ColoredButtonUtil.paintSpinnerFocus(this, g);
        }
    }

    // Keeps a sample text field in the same font so getPreferredSize can use its height; the field
    // is created on first use.
    public void setFont(Font fontFamily) {
        if (tmpField == null) {
            tmpField = new JTextField("mmmmm");
        }
        tmpField.setFont(fontFamily);
        super.setFont(fontFamily);
    }

    // Minimum equals preferred so that layouts do not squeeze the spinner below the font's height.
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    // Raises the preferred height to the sample field's height once a font has been set; the width
    // is unchanged.
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        if (tmpField != null) {
            Dimension pref = tmpField.getPreferredSize();
            if (dim.height < pref.height) {
                dim.height = pref.height;
            }
        }
        return dim;
    }

    private class MyMouseWheelListener implements MouseWheelListener {

        public void mouseWheelMoved(MouseWheelEvent e) {
            // Steps only when the spinner is enabled and the spinner or its text has focus.
            if (INCAIncrementEditor.this.isEnabled()) {
                JTextComponent textComp = NSwingUtils.getSpinnerTextComponent(INCAIncrementEditor.this);
                if (textComp != null) {
                    boolean hasFocus = INCAIncrementEditor.this.hasFocus() || textComp.hasFocus();
                    if (hasFocus) {
                        // Commits non-empty typed text first, so the step starts from what the
                        // user typed.
                        INCAIncrementEditor.this.commitEditNotEmpty();
                        String debug = null;
                        int rotationUnits = e.getWheelRotation();
                        Object value = null;
                        // Negative rotation, with the wheel moved away from the user, steps up;
                        // positive rotation steps down; zero does nothing.
                        if (rotationUnits < 0) {
                            debug = "MouseWheel scrolled spinner to next value: ";
                            value = INCAIncrementEditor.this.doIncrement();
                        } else if (rotationUnits > 0) {
                            debug = "MouseWheel scrolled spinner to previous value: ";
                            value = INCAIncrementEditor.this.doDecrement();
                        }

                        // Logs only when the value changed; if reading the text fails, the prefix
                        // alone is logged.
                        if (value != null) {
                            try {
                                String text = textComp.getText();
                                StringOut.println(debug + text);
                            } catch (Exception e2) {
                                StringOut.println(debug);
                            }
                        }
                    }
                }
            }
        }
    }
}
