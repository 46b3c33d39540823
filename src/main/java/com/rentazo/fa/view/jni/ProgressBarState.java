package com.rentazo.fa.view.jni;

import java.util.Collections;
import java.util.Iterator;

/**
 * The values are distinct bit flags. fromValue matches only single exact values.
 */
public enum ProgressBarState {

	/** Stops displaying progress on taskbar button; doesn't show any state. */
	NOPROGRESS(0x0),

	/** Displays an indeterminate processing animation. */
	INDETERMINATE(0x1),

	/** Displays a gradient animated to the current progress percentage. */
	NORMAL(0x2),

	/** Displays a red progress bar. */
	ERROR(0x4),

	/** Displays a yellow progress bar. */
	PAUSED(0x8);

	private final int value;

	public int getValue() {
		return value;
	}
	/**
	 * Returns an iterator over just this one constant.
	 */
	public Iterator<ProgressBarState> iterator() {
		return Collections.singleton(this).iterator();
	}

	/**
	 * Returns the {@code ProgressBarState} object associated with the given value.
	 * @param value progress bar state value
	 * @return a progress bar state that corresponds to the value, or {@code null} if none does
	 */
	public static ProgressBarState fromValue(final int value) {
		for (final ProgressBarState status: ProgressBarState.values())
			if (status.value == value)
				return status;
		// A combined value such as 0x3 also returns null.
		return null;
	}

	private ProgressBarState(final int value) {
		this.value = value;

	}

}
