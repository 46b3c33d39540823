/*
 * Day high or day low widget, chosen by its attribute id (the HIGH or LOW id in WidgetEnum).
 * calculateData reads the day value, three reference values tied to the 52Wk, Month and Week
 * labels, and a time attribute. It labels the day value by the widest reference it beats. Its
 * direction color turns to GREY-SCALE once the coloring window after that time has passed. The
 * same ids serve as the field dependencies, so the inherited timestamp logic marks the widget
 * updated when any of them changes. When the testWidgetHighLow system property is true, a Swing
 * timer rewrites the time attribute periodically and debug lines are printed.
 */
package com.rentazo.html.widget;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TimeAD;
import com.rentazo.util.StringOut;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.swing.Timer;

public class WidgetHighLowAD extends WidgetAD {

	/**
	 * One holder is reused: reset clears it at the start of each calculateData, so a caller that
	 * keeps the returned object sees it overwritten by the next call.
	 */
	public class HighLowData {
		String label;
		String value;
		String timestamp;
		String color;
		void reset() {
			label = null;
			value = null;
			timestamp = null;
			color = null;
		}
	}
	
	private static final boolean TEST_WIDGET_HIGH_LOW = Boolean.getBoolean("testWidgetHighLow");
		
	public WidgetHighLowAD(SymbolData parent, int inID, String name) {
		super(parent, inID, name);
		initTestTimer();
	}
	
	private Timer testTimer;
	
	private void initTestTimer() {
		if ( TEST_WIDGET_HIGH_LOW ) {
			// Fires every 700 ms on the Swing event thread; coalescing folds queued ticks into one
			// when that thread falls behind.
			this.testTimer = new Timer(700, e -> { checkGenerateHighLowTest();});
			this.testTimer.setRepeats(true);
			this.testTimer.setCoalesce(true);
			this.testTimer.start();
		}
	}

	private static final int lowFieldDependencies[] = new int[] { 108, 12004, 12002, 12006, 19216 };
	private static final int highFieldDependencies[] = new int[] { 104, 12003, 12001, 12005, 19215 };
	
	public boolean isHighWidget() {
		// Any other id, LOW included, sends calculateData, getFieldDependencies and
		// getTemporaryColoringEndTimestamp down the low branch.
		return getID().getAttributeID() == 4170;
	}

	public boolean isLowWidget() {
		return getID().getAttributeID() == 4171;
	}

	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss z");
	private SimpleDateFormat tempColoringTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	// color only for the first 2 minutes after a new high/low
	private static int TEMPORARY_COLORING_MSEC = 2 * 60 * 1000;
	static {
		// In test mode the window shrinks to 15 seconds so the switch to GREY-SCALE can be watched
		// quickly.
		if ( TEST_WIDGET_HIGH_LOW )
			TEMPORARY_COLORING_MSEC = 15 * 1000;
	}
	
	/**
	 * Returns the end of the coloring window, or 0 when the window has passed or no time is
	 * available. A new high at 10:00:00 seen at 10:01:30 gives 10:02:00, and from 10:02:00 on the
	 * result is 0.
	 */
	@Override
	public long getTemporaryColoringEndTimestamp() {
		SymbolData symbolData = getParent();
		if ( symbolData != null ) {
			TimeAD valueTimeAttr;
			if ( isHighWidget() )
				valueTimeAttr = (TimeAD)symbolData.getAttribute(19215);
			else
				valueTimeAttr = (TimeAD)symbolData.getAttribute(19216);
		
			if ( valueTimeAttr != null ) {
				GregorianCalendar calendar = (GregorianCalendar)valueTimeAttr.getValue();
				if ( calendar != null ) {
					long now = System.currentTimeMillis();
					long highLowOccuredAtTime = calendar.getTimeInMillis();
					long endColorTime = highLowOccuredAtTime + TEMPORARY_COLORING_MSEC;
					String highLowTimeStr = getTimeDisplayString(highLowOccuredAtTime); 
					String nowTimeStr = getTimeDisplayString(now);
					String endColorTimeStr = getTimeDisplayString(endColorTime);
					if ( endColorTime > now ) {
						debugTestWidgetColoring(valueTimeAttr.getName() + " at " + highLowTimeStr + ", end coloring at " 
								+ endColorTimeStr + ", time now " + nowTimeStr + " ---> coloring");
						return endColorTime;
					}
					else {
						debugTestWidgetColoring(valueTimeAttr.getName() + " at " + highLowTimeStr + ", end coloring at " 
								+ endColorTimeStr + ", time now " + nowTimeStr + " ---> not coloring");
					}
				}
			}
		}
		return 0;
	}
	
	private String getTimeDisplayString(long timestamp) {
		return this.tempColoringTimeFormat.format(timestamp);
	}
	
	public HighLowData calculateData() {
		this.highLowData.reset();
		SymbolData symbolData = getParent();
		if ( symbolData != null ) {
			NumberAD valueDayAttr;
			double valueDay, valueYear, valueMonth, valueWeek;
			SymbolAttributeData valueTimeAttr;
			if ( isHighWidget() ) {
				valueDayAttr = getNumberField(symbolData, 104);
				valueDay = getFieldPrice(symbolData, 104);
				valueYear =  getFieldPrice(symbolData, 12005);
				valueMonth =  getFieldPrice(symbolData, 12001);
				valueWeek = getFieldPrice(symbolData, 12003);
				valueTimeAttr =  symbolData.getAttribute(19215);
			}
			else {
				valueDayAttr = getNumberField(symbolData, 108);
				valueDay = getFieldPrice(symbolData, 108);
				valueYear =  getFieldPrice(symbolData, 12006);
				valueMonth =  getFieldPrice(symbolData, 12002);
				valueWeek = getFieldPrice(symbolData, 12004);
				valueTimeAttr =  symbolData.getAttribute(19216);
			}
			// Nothing is filled in unless the day field is numeric, not NaN and not zero.
			// Otherwise the reset holder is returned with every field null.
			boolean calculate = valueDayAttr != null && !Double.isNaN(valueDay) && !isZero(valueDay);
			if ( calculate ) {
				this.highLowData.value = valueDayAttr.toString();
	            if ( valueTimeAttr != null ) {
	            	if ( valueTimeAttr instanceof TimeAD )
	            		this.highLowData.timestamp = ((TimeAD)valueTimeAttr).toString(this.timeFormat);
	            	else
	            		this.highLowData.timestamp = valueTimeAttr.toString();
	            }
	            if ( isHighWidget() ) {
	            	this.highLowData.color = "UP";
	            	this.highLowData.label = "Day High";
				    // Wider ranges win: the 52Wk reference is tested first, then Month, then Week,
				    // and each is skipped when it is NaN or zero. A day high of 105 against 100,
				    // 104 and 103 gives "52Wk High". Against 110, 104 and 103 it gives "Month
				    // High". If it beats none, the label stays "Day High".
				    if ( !Double.isNaN(valueYear) && !isZero(valueYear) && isGT(valueDay, valueYear) )
				    	this.highLowData.label = "52Wk High";
				    else if ( !Double.isNaN(valueMonth) && !isZero(valueMonth) && isGT(valueDay, valueMonth)  )
				    	this.highLowData.label = "Month High";
				    else if ( !Double.isNaN(valueWeek) && !isZero(valueWeek) && isGT(valueDay, valueWeek)  )
				    	this.highLowData.label = "Week High";
				}
				else {
	            	this.highLowData.color = "DOWN";
	            	this.highLowData.label = "Day Low";
				    // Lows follow the same order using isLT: a day low of 95 against a 52Wk
				    // reference of 100 gives "52Wk Low".
				    if ( !Double.isNaN(valueYear) && !isZero(valueYear) && isLT(valueDay, valueYear) )
				    	this.highLowData.label = "52Wk Low";
				    else if ( !Double.isNaN(valueMonth) && !isZero(valueMonth) && isLT(valueDay, valueMonth)  )
				    	this.highLowData.label = "Month Low";
				    else if ( !Double.isNaN(valueWeek) && !isZero(valueWeek) && isLT(valueDay, valueWeek)  )
				    	this.highLowData.label = "Week Low";
				}
				// A result of 0 means the window is over or no time is known, so the direction
				// color gives way to GREY-SCALE.
				long endColorTime = getTemporaryColoringEndTimestamp();
				if ( endColorTime == 0 )
					this.highLowData.color = "GREY-SCALE";
				debugTestWidgetColoring("setting " + getFieldName() + " color to " + this.highLowData.color);
            }
		}
		return this.highLowData;
	}
	
	private HighLowData highLowData = new HighLowData();
	
	public int[] getFieldDependencies() {
		return isHighWidget() ? highFieldDependencies : lowFieldDependencies;
	}
	
	public void checkFieldDependencyTimestamps(SymbolData symbolData) {
		super.checkFieldDependencyTimestamps(symbolData);
	}

	public void checkSubscribeFieldDependencies(SymbolData symbolData) {
		super.checkSubscribeFieldDependencies(symbolData);
	}

	// test
	
	long lastTestTime = 0;

	/**
	 * Test feed: the high widget fires at second 0 of each minute and the low widget at second 30.
	 * The 5-second guard stops a second trigger, because the 700 ms timer can tick twice within
	 * that second. Writing the current time into the time attribute and notifying listeners opens
	 * a fresh coloring window.
	 */
	private void checkGenerateHighLowTest() {
		if ( TEST_WIDGET_HIGH_LOW ) {
			SymbolData symbolData = getParent();
			if ( symbolData == null )
				return;
			GregorianCalendar calendar = new GregorianCalendar();
			long timestamp = calendar.getTimeInMillis();
			if ( timestamp - lastTestTime < 5000 )
				return;
			int second = calendar.get(GregorianCalendar.SECOND);
			if ( isHighWidget() && second != 0 )
				return;
			if ( isLowWidget() && second != 30 )
				return;
			lastTestTime = timestamp;
			SymbolAttributeData valueTimeAttr;
			if ( isHighWidget() )
				valueTimeAttr =  symbolData.getAttribute(19215);
			else
				valueTimeAttr =  symbolData.getAttribute(19216);
			if ( valueTimeAttr instanceof TimeAD ) {
				calendar.set(GregorianCalendar.MILLISECOND, 0);
				((TimeAD)valueTimeAttr).setValue(calendar.getTimeInMillis());
				valueTimeAttr.setLastUpdateLocalTime(timestamp);
				try {
					symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
				} catch (Exception e) {
					StringOut.printException(e);
				}
			}
		}
	}

	
	// debug test
	
	public void debugTestWidgetColoring(String text) {
		// Prints only in test mode, although callers build the message text on every call.
		if ( TEST_WIDGET_HIGH_LOW ) {
			StringOut.println("WidgetColoring: " + text);
		}
	}

}
