/*
 * A button that shows a calendar's date, time, or both as its text and stands in for a typed date
 * field. Clicking it opens a DateTimeDialog at the button's screen position, seeded with the
 * current calendar. When the dialog reports button action 1, the chosen calendar replaces the old
 * one, the text is rebuilt and item listeners are notified. creationTime holds the instant the
 * button was made or last reset, and isValueInPast compares the value against it.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import javax.swing.JButton;

/**
 * Replaces a textfield for the Date Time entry.
 */
public class DateButton extends JButton implements ActionListener {

	/**
	 * Loaded once when the class initializes and shared by every instance; the time-only dialog
	 * title is read from it a single time.
	 */
	static protected ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String TIME_DIALOG_TITLE = theStringBundle.getString("TimeDialogTitle");
		
	protected static final String COLON_STRING = ":";
	
	protected GregorianCalendar calendar;
	protected boolean showDate;
	private boolean showTime;
	/**
	 * Reference instant for isValueInPast, taken in the constructor and again in resetTimeToNow.
	 */
	protected long creationTime;
	
	public DateButton() {
		this(true, true);
	}
	
	public DateButton(boolean showDate, boolean showTime) {
		super();
		this.showDate = showDate;
		this.showTime = showTime;
		addActionListener(this);
		creationTime = System.currentTimeMillis();
	}

	public GregorianCalendar getCalendar() {
		return calendar;
	}

	/**
	 * The date part uses the default locale's date format, and ", " is added only when both parts
	 * are shown. With both flags false the result is an empty string.
	 */
	public String getDateString(GregorianCalendar calendar) {
		DateFormat df = DateFormat.getDateInstance();
		StringBuffer dateString = new StringBuffer();
		if(showDate) {
			dateString = new StringBuffer(df.format(calendar.getTime()));
		}
		if(showTime && showDate) {
			dateString.append(", ");
		}
		
		if(showTime) {
			dateString.append(AlgoDateTimeHelper.getTimeString(calendar, showTime));
		}

		return dateString.toString();
	}
	

	public void setCalendar(GregorianCalendar calendar) {
		this.calendar = calendar;
		String buttonString = this.getDateString(this.calendar);	
		this.setText(buttonString);
	}
	
	/**
	 * Changes the existing calendar in place, so a calendar must already be set through
	 * setCalendar. Any caller holding the object from getCalendar sees the new time too.
	 */
	public void setTimeInMillis(long timeInMillis) {
		this.calendar.setTimeInMillis(timeInMillis);
		String buttonString = this.getDateString(this.calendar);	
		this.setText(buttonString);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		// showDate is passed as the dialog's calendar flag and showTime as its time flag, and
		// seconds are always requested.
		DateTimeDialog dialog = new DateTimeDialog(this, calendar, this.getLocationOnScreen(), showDate, showTime, true);
		if (!showDate) {
			dialog.setTitle(TIME_DIALOG_TITLE);
		}
		dialog.lockCalendar(new GregorianCalendar(), 1);
		dialog.setVisible(true);
		// Only action 1 applies the chosen value; any other result leaves the calendar and text
		// untouched.
		if (dialog.getButtonAction() == 1) {
			GregorianCalendar newCalendar = dialog.getGC();
			setCalendar(newCalendar);
			// The button itself is the changed item, so listeners registered with addItemListener
			// learn of a new value the same way they would learn of a toggle.
			ItemEvent itemEvent = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.SELECTED);
			fireItemStateChanged(itemEvent);
		}
		dialog.dispose();
	}

	public boolean isTimeAndDate() {
		return showDate;
	}
	
	/**
	 * Strictly earlier counts as past. With creationTime 1000, a value of 999 gives true and a
	 * value of 1000 gives false; a null calendar gives false.
	 */
	public boolean isValueInPast() {
		boolean isPast = false;
		if (getCalendar() != null &&
				getCalendar().getTimeInMillis() < creationTime) {
			isPast = true;
		}
		return isPast;
	}
	
	/**
	 * Reference and value get the same instant, so isValueInPast returns false right after a
	 * reset. A calendar must already be set.
	 */
	public void resetTimeToNow() {
		creationTime = System.currentTimeMillis();
		setTimeInMillis(creationTime);
	}
}
