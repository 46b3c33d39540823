/*
 * Positions bars on a JavaFX chart's horizontal time axis by bar index rather than by elapsed
 * time, so gaps in market data take no space. Each market-data bar from the data source gets one
 * slot of barWidth pixels, shifted by the draw offset. Instants after the last market bar are
 * placed by counting whole time intervals (unit times units-per-bar). Changes to tick unit,
 * interval, label formats, draw offset, bar width or mouse position call invalidateRange and
 * requestAxisLayout; layoutChildren then redraws tick labels and a hover label under the mouse.
 * The tick unit is the measured pixel width of one formatted label, so tick spacing follows the
 * active label pattern.
 */
package com.rentazo.fa.view.chartfx.axis;

import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.DoublePropertyBase;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleMapProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableMap;
import javafx.scene.chart.Axis;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Font;
import javafx.util.Pair;

public class DateTimeAxis extends Axis<Instant> {
	/**
	 * Exclusive upper limit for setBarWidth; widths of 100 pixels or more are ignored and the
	 * previous width stays.
	 */
	private static final Double MAXIMUM_BAR_WIDTH = 100.0;
	private SimpleObjectProperty<Pair<ChronoUnit, Integer>> timeIntervalProperty;
	/**
	 * Pixel shift added to every result of getDisplayPosition and subtracted first in
	 * getValueForDisplay, so the two stay inverse of each other when the chart is scrolled.
	 */
	private DoubleProperty drawOffsetProperty;
	private SimpleDoubleProperty tickUnitProperty;
	private SimpleMapProperty<ChronoUnit, String> tickLabelFormatProperty;
	private FXChartDataSource dataSource;
	private TimeIntervalChangeListener timeIntervalChangedListener = new TimeIntervalChangeListener();
	private FontPropertyChangeListener fontChangedListener = new FontPropertyChangeListener();
	private SimpleObjectProperty<MouseEvent> mousePositionProperty;
	private Label hoverMessageNode = new Label();
	/**
	 * Pixels per bar; it stays 0 until setBarWidth is called, and both the tick spacing and the
	 * position mapping divide or multiply by it.
	 */
	private double barWidth;

	/**
	 *
	 * @param dataSource
	 *            where the data comes from - should be passed in once and never be
	 *            set to another instance
	 * @param tickLabelFormat
	 * @param settings
	 */
	public DateTimeAxis(FXChartDataSource dataSource, ObservableMap<ChronoUnit, String> tickLabelFormat,
			FXChartSettings settings) {
		super();
		this.dataSource = dataSource;
		// Every property hook below acts only when auto ranging is off, so turning it off here is
		// what makes later property changes trigger a relayout.
		this.setAutoRanging(false);
		hoverMessageNode.setId("orderchart-hover-label");
		settings.fontProperty().addListener(fontChangedListener);
		getChildren().add(hoverMessageNode);

		// Changing the tick unit changes which bars get tick marks in addTickMarksForRealBars, so
		// the range is invalidated and the axis laid out again.
		tickUnitProperty = new SimpleDoubleProperty() {
			@Override
			protected void invalidated() {
				if (!isAutoRanging()) {
					invalidateRange();
					requestAxisLayout();
				}
			}

			// Inside the anonymous subclass, this is the property itself, not the axis; the same
			// holds for each property below.
			@Override
			public Object getBean() {
				return this;
			}

			@Override
			public String getName() {
				return "tickUnit";
			}
		};
		timeIntervalProperty = new SimpleObjectProperty<Pair<ChronoUnit, Integer>>(settings.timeIntervalProperty().get()) {
			@Override
			protected void invalidated() {
				if (!isAutoRanging()) {
					invalidateRange();
					requestAxisLayout();
				}
			}

			@Override
			public Object getBean() {
				return this;
			}

			@Override
			public String getName() {
				return "timeInterval";
			}
		};

		mousePositionProperty = new SimpleObjectProperty<MouseEvent>(null) {
			@Override
			protected void invalidated() {
				if (!isAutoRanging()) {
					invalidateRange();
					requestAxisLayout();
				}
			}

			@Override
			public Object getBean() {
				return this;
			}

			@Override
			public String getName() {
				return "mousePosition";
			}
		};
		drawOffsetProperty = new DoublePropertyBase(0.0) {
			@Override
			protected void invalidated() {
				if (!isAutoRanging()) {
					invalidateRange();
					requestAxisLayout();
				}
			}

			@Override
			public Object getBean() {
				return this;
			}

			@Override
			public String getName() {
				return "drawOffset";
			}
		};

		tickLabelFormatProperty = new SimpleMapProperty<ChronoUnit, String>(tickLabelFormat) {
			@Override
			protected void invalidated() {
				if (!isAutoRanging()) {
					invalidateRange();
					requestAxisLayout();
				}
			}

			@Override
			public Object getBean() {
				return this;
			}

			@Override
			public String getName() {
				return "tickLabelFormat";
			}
		};

		timeIntervalProperty.addListener(timeIntervalChangedListener);
		mousePositionProperty.addListener(new MouseEventListener());
		if (settings.fontProperty().get() != null) {
			this.setTickLabelFont(settings.fontProperty().get());
			hoverMessageNode.setFont(settings.fontProperty().get());
		}

		// size the tick unit to fit one label in the current interval's format
		String format = tickLabelFormatProperty.get().get(timeIntervalProperty.get().getKey());

		double width = measureTickMarkLabelSize(format, 0).getWidth();
		// Adds one percent of slack so neighbouring labels do not touch: a label measured at 60
		// pixels gives a tick unit of 60.6.
		width *= 1.01;
		this.setTickUnit(width);
	}

	public SimpleObjectProperty<MouseEvent> mousePositionProperty() {
		return mousePositionProperty;
	}

	public SimpleObjectProperty<Pair<ChronoUnit, Integer>> timeIntervalProperty() {
		return timeIntervalProperty;
	}

	public SimpleMapProperty<ChronoUnit, String> tickLabelFormatProperty() {
		return tickLabelFormatProperty;
	}

	/**
	 * The Integer half of the interval pair: how many chrono units one bar covers, for example 5
	 * for five-minute bars.
	 */
	public int getChronoUnitsPerBar() {
		return (int) timeIntervalProperty.get().getValue();
	}

	public ChronoUnit getChronoUnit() {
		return timeIntervalProperty.get().getKey();
	}

	/**
	 * Builds a new sorted set on each call from market bars plus extra bars; an instant present in
	 * both appears once.
	 */
	public NavigableSet<Instant> getAllBars() {
		NavigableSet<Instant> allBars = new TreeSet<Instant>(dataSource.getBarCollection().getDateTimeList());
		allBars.addAll(dataSource.getExtraBars());
		return allBars;
	}

	public NavigableSet<Instant> getMarketDataBars() {
		return new TreeSet<Instant>(dataSource.getBarCollection().getDateTimeList());
	}


	/**
	 * Adjust draw offset by adding the the supplied delta to the current value.
	 *
	 * @param offset
	 */
	public void adjustDrawOffset(Double offset) {
		// Adding a negative delta moves the whole axis left; the property hook then triggers the
		// relayout.
		double newOffset = drawOffsetProperty.get() + offset;
		setDrawOffset(newOffset);
	}

	/**
	 * Sets the draw offset
	 *
	 * @param offset
	 */
	public void setDrawOffset(Double offset) {
		drawOffsetProperty.set(offset);
	}

	/**
	 * Gets the draw offset
	 *
	 * @return
	 */
	public Double getDrawOffset() {
		return drawOffsetProperty.get();
	}

	public DoubleProperty drawOffsetProperty() {
		return drawOffsetProperty;
	}

	/**
	 * Sets tick unit
	 *
	 * @param tickUnit
	 */
	public void setTickUnit(double tickUnit) {
		this.tickUnitProperty.set(tickUnit);
	}

	/**
	 * Gets tick unit
	 *
	 * @return the tick unit
	 */
	public Double getTickUnit() {
		return tickUnitProperty.get();
	}

	// -------------- METHODS ------------------------------------------------------------------------------------------------------

	/** When something has changed call this to redraw the timing axis */
	public void reLayout() {
		invalidateRange();
		requestAxisLayout();
	}

	/** {@inheritDoc} */
	@Override
	protected Object autoRange(double length) {
		// Auto ranging is off, so the range is never recomputed from the data; the current tick
		// unit and interval are handed back as is.
		return this.getRange(); // don't actually auto range just return current range
	}

	/** {@inheritDoc} */
	@Override
	protected void setRange(Object range, boolean animate) {
		//
		// Currently unused
		//
	}

	/** {@inheritDoc} */
	@Override
	protected Object getRange() {
		// The range is packed as tick unit, chrono unit and units per bar; the real state lives in
		// the properties, and setRange ignores what it receives.
		return new Object[] { getTickUnit(), getChronoUnit(), getChronoUnitsPerBar() };
	}

	/** {@inheritDoc} */
	@Override
	public double getZeroPosition() {
		// Positions are measured from the left edge, so zero is always at pixel 0 before the draw
		// offset is added.
		return 0;
	}

	public double getPositionOfLastBar(){
		NavigableSet<Instant> bars = this.getAllBars();
		// With no bars the method returns 0.0, not the draw offset; otherwise the result already
		// includes the draw offset.
		if (bars != null && bars.isEmpty() == false){
			Instant bar = bars.last();
			return this.getDisplayPosition(bar);
		}
		else {
			return 0.0;
		}

	}

	/**
	 *
	 * @param time
	 * @return the bar after the one defined
	 */
	public Instant getNextBar(Instant time) {
		Instant nextBar = null;
		NavigableSet<Instant> realBars = getAllBars();
		// Converts the sorted set to a list so the bar after a given index can be fetched; only
		// exact matches of time are found by indexOf.
		List<Instant> realBarArray = Arrays.asList(realBars.toArray(new Instant[realBars.size()]));
		int index = Arrays.asList(realBars.toArray()).indexOf(time);
		if ((index + 1) < realBarArray.size()) {
			nextBar = realBarArray.get(index+1);
		}
		return nextBar;
	}

	/**
	 *
	 * Calculates the number of bars between two specified times, counting the
	 * market data bars inside the range and whole time intervals outside it.
	 *
	 * @param lowerBound
	 * @param upperBound
	 * @return
	 */
	public long getNumberOfBars(Instant lowerBound, Instant upperBound) {
		// Stays 0 for null bounds, for lowerBound equal to or after upperBound, for a null unit
		// and for no market data; each branch below handles one placement of the range against the
		// first and last market bars.
		long totalBars = 0;
		// check for null
		if (lowerBound != null && upperBound != null) {

			// check sort order
			if (lowerBound.isBefore(upperBound)) {

				// for sanity check
				if (getChronoUnit() != null) {
					NavigableSet<Instant> realBars = this.getMarketDataBars();

					// check for empty
					if (realBars != null && realBars.size() > 0) {
						// check before first bar
						if (lowerBound.isBefore(realBars.first()) && (upperBound.isBefore(realBars.first()) || upperBound.equals(realBars.first()))) {
							// Both ends count: five-minute bars from 10:00 to 10:20 give (20 + 5)
							// / 5 = 5 bars.
							totalBars = (getChronoUnit().between(lowerBound, (upperBound)) + getChronoUnitsPerBar())/ getChronoUnitsPerBar();
						}
						// check within the market data bars
						else if (((lowerBound.isAfter(realBars.first()) || lowerBound.equals(realBars.first())) && (upperBound.isBefore(realBars.last()) ||  upperBound.equals(realBars.last())))) {
							// Inside the data only bars that exist are counted, both bounds
							// included, so gaps such as closed market hours add nothing.
							totalBars = realBars.subSet(lowerBound, true, upperBound, true).size();
						}
						// check after last bar
						else if (((lowerBound.isAfter(realBars.last()) || lowerBound.equals(realBars.last())) && upperBound.isAfter(realBars.last()))) {
							totalBars = (getChronoUnit().between(lowerBound, (upperBound)) + getChronoUnitsPerBar()) / getChronoUnitsPerBar();
						}
						// check partially before
						else if (lowerBound.isBefore(realBars.first()) && (upperBound.isAfter(realBars.first()) && upperBound.isBefore(realBars.last()) || upperBound.equals(realBars.last()))) {
							// Whole intervals before the first bar, without the extra +1 interval:
							// 10:00 to a first bar at 10:20 with five-minute bars gives 20 / 5 =
							// 4, and the first bar itself is counted in visibleBars.
							long preBars = getChronoUnit().between(lowerBound, realBars.first()) / getChronoUnitsPerBar();
							long visibleBars = realBars.subSet(lowerBound, true, upperBound, true).size();
							totalBars = preBars + visibleBars;
						}
						// check partially after
						else if ((lowerBound.isAfter(realBars.first()) && lowerBound.isBefore(realBars.last()) || lowerBound.equals(realBars.first())) && upperBound.isAfter(realBars.last())) {
							long visibleBars = realBars.subSet(lowerBound, true, upperBound, true).size();
							// Intervals after the last bar, rounded down; the last bar is counted
							// in visibleBars.
							long postBars = getChronoUnit().between(realBars.last(), upperBound)	/ getChronoUnitsPerBar();
							totalBars = visibleBars + postBars;
						}
						// check fully before and fully after
						else if (lowerBound.isBefore(realBars.first()) && upperBound.isAfter(realBars.last())) {
							long preBars = getChronoUnit().between(lowerBound, realBars.first()) / getChronoUnitsPerBar();
							long visibleBars = realBars.subSet(lowerBound, true, upperBound, true).size();
							long postBars = getChronoUnit().between(realBars.last(), upperBound)	/ getChronoUnitsPerBar();
							totalBars = preBars + visibleBars + postBars;
						}
					}
				}
			}
		}
		return totalBars;
	}

	public void setBarWidth(double barWidth) {
		// Widths at or above the limit are dropped without notice, and no relayout follows.
		if (barWidth < MAXIMUM_BAR_WIDTH) {
			this.barWidth = barWidth;
			invalidateRange();
			requestAxisLayout();
		}
	}

	public double getBarWidth() {
		return this.barWidth;
	}

	/** {@inheritDoc} */
	@Override
	public double getDisplayPosition(Instant value) {
		double offset=0;
		if (dataSource!=null && dataSource.getBarCollection()!=null) {
			// we do a four step process
			// 1) get the value
			// 2) Find closest bar to value
			// 3) Calculate display position: the number of bars and the extra units from the closest value
			// 4) offset it
			NavigableSet<Instant> realBars = dataSource.getBarCollection().getDateTimeSet();
			List<Instant> extraBars = dataSource.getExtraBars();
			double tickWidth = this.getBarWidth();

			// Null, Instant.MIN, Instant.MAX or an empty market set leave offset at 0, so the
			// result is just the draw offset.
			if (value != null && !realBars.isEmpty() && !(value.equals(Instant.MIN))
					&& !(value.equals(Instant.MAX))) {
				// Extra bars are kept as they are; any other instant snaps to a market bar.
				if (!realBars.contains(value) && !extraBars.contains(value)) {
					LocalDateTime local = LocalDateTime.ofInstant(value, ZoneId.systemDefault());
					StringOut.println("Finding closest market bar for " + local);
					// floor picks the latest market bar at or before the value; when the value is
					// before all of them, floor gives null and the first bar is used.
					value = realBars.floor(value);
					if (value==null) {
						value=realBars.first();
						StringOut.println("Warning: Unable to find a mkt bar for null value");
					}
					else {
						local = LocalDateTime.ofInstant(value, ZoneId.systemDefault());
						StringOut.println("Found closest market bar for " + local);
					}
				}
				if (value!=null) {
					if (value.isBefore(realBars.first())) {
						offset = 0;
					} else if (value.isBefore(realBars.last()) || value.equals(realBars.last())) {
						// Market bars map to index times width: index 3 with 10-pixel bars gives
						// 30.
						int index = dataSource.getBarCollection().indexOfInstant(value);
						offset = tickWidth * index;
					} else if (value.isAfter(realBars.last())) {
						// An instant past the data is placed one slot beyond the market bars plus
						// one slot per whole interval: 50 bars of 10 pixels and a value 15 minutes
						// after the last five-minute bar give 500 + 3 * 10 = 530.
						double lastRealBarPos = realBars.size() * tickWidth;
						//all time units from the last bar to the supplied value
						long units = (getChronoUnit().between(realBars.last(), value))
								/ getChronoUnitsPerBar();
						offset = lastRealBarPos + ((units) * tickWidth);
					}
				}
			}
		}

		// The draw offset is added in every case, including when no offset could be computed.
		return drawOffsetProperty.get() + offset;

	}

	/** {@inheritDoc} */
	@Override
	public Instant getValueForDisplay(double displayPosition) {
		Instant value = null;
		double drawOffset = getDrawOffset();
		// Positions left of the draw offset lie before the first bar and map to no instant.
		if (displayPosition < drawOffset) {
			return null;
		}

		double offset  = (displayPosition - drawOffset);
		// Truncates to a whole bar index: draw offset -200, 10-pixel bars and position 45 give 245
		// / 10 = 24. A bar width of 0 makes the quotient infinite, the cast gives
		// Integer.MAX_VALUE and the range check below returns null.
		int numberOfBarsIn = (int) (offset / barWidth);
		NavigableSet<Instant> realBars = dataSource.getBarCollection().getDateTimeSet();
		// Only market bars can be found this way; positions in the extra-bar area return null.
		if (numberOfBarsIn >=0 && numberOfBarsIn < realBars.size()) {
			value = dataSource.getBarCollection().getInstantAtIndex(numberOfBarsIn);
		}
		return value;

	}

	/** {@inheritDoc} */
	@Override
	public boolean isValueOnAxis(Instant value) {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public double toNumericValue(Instant value) {
        // Sub-second parts are dropped, so instants within the same second share a numeric value.
        return value.getEpochSecond();
	}

	/** {@inheritDoc} */
	@Override
	public Instant toRealValue(double value) {
        // The fraction of the double is truncated before it is turned into epoch seconds.
        return Instant.ofEpochSecond(Double.valueOf(value).longValue());
	}

	private List<Instant> addTickMarksForRealBars(double tickUnit, NavigableSet<Instant> realBars) {
		List<Instant> tickValues = new ArrayList<Instant>();

		if (!realBars.isEmpty()) {
			// Number of whole bars one label needs: tick unit 45 with 10-pixel bars gives 4, so
			// every fifth bar, at indices 5, 10 and so on, gets a tick.
			double factor = Math.floor(tickUnit / this.barWidth);
			Instant[] barArray = realBars.toArray(new Instant[realBars.size()]);
			tickValues.add(realBars.first());
			for (int i = 1; i < realBars.size(); i++) {
				// Comparing against factor + 1 leaves at least factor bars with no label between
				// two ticks.
				if (i % (factor + 1) == 0) {
					tickValues.add(barArray[i]);
				}
			}
			// The last bar always gets a tick; when its index is itself a multiple of factor + 1
			// it is added a second time.
			tickValues.add(realBars.last());
		}

		return tickValues;
	}


	/** {@inheritDoc} */
	@Override
	protected List<Instant> calculateTickValues(double length, Object range) {

		List<Instant> tickValues = new ArrayList<Instant>();
		NavigableSet<Instant> realBars = this.getMarketDataBars();

		// Every extra bar gets a tick regardless of spacing, ahead of the thinned market-bar
		// ticks.
		tickValues.addAll(dataSource.getExtraBars());

		tickValues.addAll(addTickMarksForRealBars(getTickUnit(), realBars));

		return tickValues;
	}

	@Override
	protected String getTickMarkLabel(Instant instant) {
		String time = "";

		// Null and the MIN or MAX sentinels give an empty label, as does a missing or empty
		// pattern for the current unit; times are shown in the system default zone.
		if (instant != null && !(instant.equals(Instant.MIN))
				&& !(instant.equals(Instant.MAX))) {

			ObservableMap<ChronoUnit, String> patternMap = tickLabelFormatProperty.get();
			String format = patternMap.get(getChronoUnit());

			// The pattern is looked up by the current chrono unit on each call, so a change to the
			// interval or the format map takes effect on the next layout.
			if (format != null && !format.isEmpty()) {
				DateTimeFormatter minuteFormat = DateTimeFormatter.ofPattern(format);
				time = LocalDateTime.ofInstant(instant, ZoneId.systemDefault()).format(minuteFormat);
			}
		}

		return time;
	}

	/** {@inheritDoc} */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Only move and exit events change the hover label; any other event type leaves it as it
		// was.
		if (mousePositionProperty != null && mousePositionProperty.get()!=null) {
			if (mousePositionProperty.get().getEventType()==MouseEvent.MOUSE_MOVED) {
				Instant displayValue = getValueForDisplay(mousePositionProperty.get().getX());
				String label = getTickMarkLabel(displayValue);
				if (label != null && !label.isEmpty()) {
					hoverMessageNode.setVisible(true);
					hoverMessageNode.setText(label);
					hoverMessageNode.toFront();
					double prefWidth = hoverMessageNode.prefWidth(-1);
					// Centres the label on the mouse x and stretches it over the full axis height.
					hoverMessageNode.resizeRelocate(mousePositionProperty.get().getX()
							- (prefWidth / 2), 0, prefWidth, getHeight());
				}
				else {
					hoverMessageNode.setVisible(false);
				}
			}
			else if (mousePositionProperty.get().getEventType()==MouseEvent.MOUSE_EXITED){
				hoverMessageNode.setVisible(false);
			}

		}
	}

	/**
	 * A new interval may use a pattern with a different length, so the label width is measured
	 * again and the tick unit reset, which in turn relayouts the axis.
	 */
	class TimeIntervalChangeListener implements ChangeListener<Pair<ChronoUnit, Integer>> {

		@Override
		public void changed(ObservableValue<? extends Pair<ChronoUnit, Integer>> observable, Pair<ChronoUnit, Integer> oldValue,
				Pair<ChronoUnit, Integer> newValue) {
			String format = tickLabelFormatProperty.get().get(newValue.getKey());

			// The pattern comes from the new interval's unit, the same measurement the constructor
			// makes.
			double width = measureTickMarkLabelSize(format, 0).getWidth();
			width *= 1.01;
			setTickUnit(width);

		}

	}

	/**
	 * Applies a new settings font to both tick labels and the hover label so they match.
	 */
	class FontPropertyChangeListener implements ChangeListener<Font>{
		@Override
		public void changed(ObservableValue<? extends Font> observable, Font oldValue, Font newValue) {
			setTickLabelFont(newValue);
			hoverMessageNode.setFont(newValue);
		}
	}

	/**
	 * Each new mouse event only requests a layout; the hover label itself is positioned in
	 * layoutChildren.
	 */
	class MouseEventListener implements ChangeListener<MouseEvent>{
		@Override
		public void changed(ObservableValue<? extends MouseEvent> observable, MouseEvent oldValue, MouseEvent newValue) {
			requestAxisLayout();
		}
	}

	public void dispose() {

	}

}
