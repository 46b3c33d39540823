/*
 * Builds a button that steps through a fixed list of values and shows the current one's display
 * string as its text. Every change goes through setCurrentValueInternal, which updates the text
 * and calls the valueChanged hook that subclasses may override. The preferred width is widened to
 * fit the longest value, so the button keeps its size while toggling.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.util.ScaleUtil;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingConstants;

public abstract class ValueToggleButton<T> extends NColoredButton {

	private List<T> values = new ArrayList<T>();
	private T currentValue = null;
    private boolean enableToggle = true;

	public ValueToggleButton() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
		//
		// Adjust left and right insets.
		//
		Insets buttonInsets = new Insets(0, 0, 0, 0);
		getBorderInsets(buttonInsets);
		// Only the left and right insets are replaced, with 8 scaled by ScaleUtil; top and bottom
		// are kept.
		buttonInsets.left = buttonInsets.right = ScaleUtil.deriveSize(8);
		setBorderInsets(buttonInsets);
        setCurrentValueInternal(null);
	}

	public ValueToggleButton(T[] inValues) {
		this();
		setToggleValues(inValues);
        setCurrentValueInternal(null);
	}

	public void dispose() {
	}

	public void setToggleValues(T[] inValues) {
		values.clear();
		currentValue = null;
		for (T val : inValues) {
			values.add(val);
		}
        setCurrentValueInternal(null);
	}

	public T getValue() {
		if (currentValue == null) {
			// With no current value the first entry stands in; on an empty list, get(0) throws
			// IndexOutOfBoundsException.
			return values.get(0);
		} else {
			return currentValue;
		}
	}

	public void setValue(T inValue) {
        if (inValue != null) {
            // Strings match each value's toString case-insensitively and other types match by
            // equals; if nothing matches, the current value is left unchanged.
            if (inValue instanceof String) {
                String inValueStr = (String) inValue;
                for (T value : values) {
                    if (value != null && inValueStr.equalsIgnoreCase(value.toString())) {
                        setCurrentValueInternal(value);
                        break;
                    }
                }
            } else {
                for (T value : values) {
                    if (inValue.equals(value)) {
                        setCurrentValueInternal(value);
                        break;
                    }
                }
            }
        } else {
            setCurrentValueInternal(values.get(0));
        }
	}

	private void setCurrentValueInternal(T inValue) {
        if (values.size() == 0) {
            currentValue = null;
            setText(getDisplayString(currentValue));
        } else {
            // A null request selects the first value; with an empty list the current value stays
            // null and the text becomes a single space.
            currentValue = inValue == null ? values.get(0) : inValue;
            setText(getDisplayString(currentValue));
        }
		// valueChanged fires on every call, even when the value has not changed.
		valueChanged(currentValue);
	}

    protected String getDisplayString(T value) {
        return value != null ? value.toString() : " ";
    }

	protected void valueChanged(T newValue) {
	}

    public void setEnableToggle(boolean enableToggle) {
        this.enableToggle = enableToggle;
    }

    public boolean isEnableToggle() {
        return this.enableToggle;
    }

	public void toggleValue() {
        if (!isEnableToggle()) {
            return;
        }
		// For example, values [A, B, C] with C current give index 2, which wraps from 3 to 0 and
		// selects A. A current value that is not in the list resets to the first entry.
		int currentIndex = values.indexOf(currentValue);
		if (currentIndex != -1) {
			currentIndex++;
			if (currentIndex >= values.size()) {
				currentIndex = 0;
			}
			setCurrentValueInternal(values.get(currentIndex));
		} else {
            setCurrentValueInternal(null);
		}
	}

    public Dimension getPreferredSize() {
        return getPrefSize();
    }

    //
    // Widen the preferred size so the button fits the longest
    // display string among all of its toggle values.
    //
    public Dimension getPrefSize() {
        Dimension preferredSize = super.getPreferredSize();

        FontMetrics fontMetrics = getFontMetrics(getFont());
        String buttonText = getText();
        int buttonTextWidth = fontMetrics.stringWidth(buttonText);

        int maxWidth = 0;

        for (T value : values) {
            if (value != null) {
                int width = fontMetrics.stringWidth(getDisplayString(value));
                if(width > maxWidth) {
                    maxWidth = width;
                }
            }
        }

        // For example, current text 40 pixels wide and a longest value 55 pixels wide add 15 to
        // the width; if the current text is already the widest, the size is unchanged.
        int diff = (maxWidth - buttonTextWidth);
        if(diff > 0) {
            preferredSize.width += diff;
        }
        return preferredSize;
    }

}
