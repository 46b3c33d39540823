/*
 * Exchange status widget that says whether the symbol's exchange is open now and carries the next
 * open and close times, both as milliseconds and as formatted strings. getValue recomputes into a
 * scratch holder and bumps the update time whenever that holder differs from the one last filled
 * by calculateData(). Times come from AlgoDateTimeHelper. When the testWidgetExchange system
 * property is true, they come instead from a synthetic half-hour session that starts every hour.
 */
package com.rentazo.html.widget;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.util.ExchangeCode;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

@SuppressWarnings("unused")
public class WidgetExchangeAD extends WidgetAD {
	
	private static final boolean TEST_WIDGET = Boolean.getBoolean("testWidgetExchange");
	private static final long TEST_HOUR_MSEC = 60 * 60 * 1000;
	
	/**
	 * Mutable holder that is filled in place. equals and hashCode consider only the open flag and
	 * the two times, so changes to the name or the display strings do not count as a change.
	 */
	public class WidgetExchangeData {

		String exchangeName;
		boolean exchangeOpen;
		long exchangeOpenTime;
		long exchangeCloseTime;
		String exchangeOpenTimeDisplay;
		String exchangeCloseTimeDisplay;
		String exchangeOpenDateTimeDisplay;
		String exchangeCloseDateTimeDisplay;
	
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof WidgetExchangeData))
				return false;
			WidgetExchangeData other = (WidgetExchangeData) obj;
			if (exchangeCloseTime != other.exchangeCloseTime)
				return false;
			if (exchangeOpen != other.exchangeOpen)
				return false;
			if (exchangeOpenTime != other.exchangeOpenTime)
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ (int) (exchangeCloseTime ^ (exchangeCloseTime >>> 32));
			result = prime * result + (exchangeOpen ? 1231 : 1237);
			result = prime * result
					+ (int) (exchangeOpenTime ^ (exchangeOpenTime >>> 32));
			return result;
		}
	}
	
	public WidgetExchangeAD(SymbolData parent, int inID, String name) {
		super(parent, inID, name);
	}

	private SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm:ss a z");
	private SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a z");

	/**
	 * Empty, so the inherited timestamp propagation and dependency subscription do nothing for
	 * this widget.
	 */
	private static final int fieldDependencies[] = new int[] {};
	private WidgetExchangeData widgetData = new WidgetExchangeData();
	private WidgetExchangeData tmpWidgetData = new WidgetExchangeData();

	// test
	private GregorianCalendar testCalendar = new GregorianCalendar();
	
	public int[] getFieldDependencies() {
		return fieldDependencies;
	}

	/**
	 * Replaces the base logic: change is judged against widgetData, which is refilled only when
	 * calculateData() runs. Until that happens, each call that finds a difference moves the update
	 * time to now again.
	 */
	public Object getValue() {
		SymbolData symbolData = getParent();
		if ( symbolData != null ) {
			long now = System.currentTimeMillis();
			tmpWidgetData = calculateData(tmpWidgetData, now);
			if ( !this.widgetData.equals(tmpWidgetData) ) {
				super.setLastUpdateLocalTime(now);
			}
		}
		return getFieldName();
	}
	
	public WidgetExchangeData calculateData() {
		return calculateData(this.widgetData, System.currentTimeMillis());
	}
	
	private WidgetExchangeData calculateData(WidgetExchangeData inWidgetData, long now) {
		SymbolData symbolData = getParent();
		if ( symbolData != null ) {
			// The name is looked up once per holder. An unknown exchange stores "" so the lookup
			// is not repeated.
			if ( inWidgetData.exchangeName == null ) {
				ExchangeCode exchange = ExchangeCode.findExchangeCode(symbolData.getExchangeInt());
				if ( exchange != null )
					inWidgetData.exchangeName = exchange.getExchangeName();
				else
					inWidgetData.exchangeName = "";
			}
			
			updateNextValidOpenAndCloseTimes(inWidgetData, symbolData, now);
			
			// A close earlier than the open means a session is under way, so the exchange counts
			// as open except in the gap from close up to open. With close 1000, open 2000 and now
			// 500 it is open. Otherwise it is open only from open up to close.
			if ( inWidgetData.exchangeCloseTime < inWidgetData.exchangeOpenTime ) {
				if ( now >= inWidgetData.exchangeCloseTime && now < inWidgetData.exchangeOpenTime ) 
					inWidgetData.exchangeOpen = false;
				else
					inWidgetData.exchangeOpen = true;
			}
			else {
				if ( now >= inWidgetData.exchangeOpenTime && now < inWidgetData.exchangeCloseTime ) 
					inWidgetData.exchangeOpen = true;
				else
					inWidgetData.exchangeOpen = false;
			}
		}
		return inWidgetData;
	}
	
	private void updateNextValidOpenAndCloseTimes(
			WidgetExchangeData inWidgetData, SymbolData symbolData, long now) {
		if ( !TEST_WIDGET ) {
			inWidgetData.exchangeOpenTime = AlgoDateTimeHelper.getValidMarketOpenTime(symbolData, 0);
			inWidgetData.exchangeCloseTime = AlgoDateTimeHelper.getValidMarketCloseTime(symbolData, 0);
		}
		else {
			// The test session opens on the hour and closes at half past. For now 10:15 this
			// yields open 10:00 and close 10:30, so the exchange is open. For now 10:45, close
			// rolls to 11:30 and open to 11:00, so it is closed.
			this.testCalendar.setTimeInMillis(now);
			this.testCalendar.set(GregorianCalendar.MINUTE, 0);
			this.testCalendar.set(GregorianCalendar.SECOND, 0);
			this.testCalendar.set(GregorianCalendar.MILLISECOND, 0);
			long open = this.testCalendar.getTimeInMillis();
			this.testCalendar.set(GregorianCalendar.MINUTE, 30);
			this.testCalendar.set(GregorianCalendar.SECOND, 0);
			this.testCalendar.set(GregorianCalendar.MILLISECOND, 0);
			long close = this.testCalendar.getTimeInMillis();
		
			while ( now > close )
				close += TEST_HOUR_MSEC;
			while ( now > open )
				open += TEST_HOUR_MSEC;
			// Rolling open forward can push it past close, and stepping back an hour puts open
			// before close again.
			while ( open > close )
				open -= TEST_HOUR_MSEC;
			inWidgetData.exchangeOpenTime = open;
			inWidgetData.exchangeCloseTime = close;
		}
		
		// In both modes testCalendar is reused here only to turn the millisecond times into Date
		// values for the formatters.
		testCalendar.setTimeInMillis(inWidgetData.exchangeOpenTime);		
		inWidgetData.exchangeOpenTimeDisplay = this.timeFormatter.format( testCalendar.getTime()); 
		inWidgetData.exchangeOpenDateTimeDisplay = this.dateTimeFormatter.format( testCalendar.getTime());

		testCalendar.setTimeInMillis(inWidgetData.exchangeCloseTime);		
		inWidgetData.exchangeCloseTimeDisplay = this.timeFormatter.format( testCalendar.getTime()); 
		inWidgetData.exchangeCloseDateTimeDisplay = this.dateTimeFormatter.format( testCalendar.getTime());
	}		

}
