/*
 * Works through the ValueAxis layout cycle. autoRange turns the data's extremes into a range array
 * {lower, upper, unit, scale}, setRange stores it in the axis properties, and getRange rebuilds it
 * from them. calculateTickValues reads the same array. Because all four methods share that element
 * order, a change to one must be matched in the others.
 */
package com.rentazo.fa.view.chartfx.axis;

import com.rentazo.fa.view.chartfx.FXChartSettings;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.chart.ValueAxis;
import javafx.util.StringConverter;

/**
 * The value (y) axis of the charts: ticks every tickUnit between the lower and upper bound, or,
 * when auto ranging, a range fitted to the data (stretched to include zero if asked) with a tick
 * unit rounded to 1, 2 or 5 times a power of ten. The tick unit is taken to its significant digits
 * (10 x 1.0E-6 is 0.00001), and the ticks are its whole multiples inside the bounds. Labels use the
 * axis' tick label formatter, or without one that unit's decimals, and the font and colour follow
 * the chart settings.
 */
public class RentazoNumberAxis extends ValueAxis<Number> {

	private static final int MINOR_TICKS_PER_UNIT = 5;
	private static final double MIN_TICK_SPACING = 30;
	private static final MathContext UNIT_DIGITS = new MathContext(12);

	/**
	 * Only autoRange reads this, so a change re-lays out the axis only while auto ranging.
	 */
	private final BooleanProperty forceZeroInRange = new SimpleBooleanProperty(this, "forceZeroInRange", true) {
		@Override
		protected void invalidated() {
			if (isAutoRanging()) {
				requestAxisLayout();
				invalidateRange();
			}
		}
	};

	/**
	 * While auto ranging, the unit arrives from autoRange through setRange, so only a manual
	 * change re-lays out the axis and setRange starts no second layout.
	 */
	private final DoubleProperty tickUnit = new SimpleDoubleProperty(this, "tickUnit", 5) {
		@Override
		protected void invalidated() {
			if (!isAutoRanging()) {
				invalidateRange();
				requestAxisLayout();
			}
		}
	};

	public RentazoNumberAxis(FXChartSettings settings) {
		super();
		// The current font and colour are taken if set, and the listeners keep them in step; a
		// null new value leaves the last one in place.
		if (settings.fontProperty().get() != null) {
			setTickLabelFont(settings.fontProperty().get());
		}
		settings.fontProperty().addListener((obs, oldFont, newFont) -> {
			if (newFont != null) {
				setTickLabelFont(newFont);
			}
		});
		if (settings.yAxisFontColorProperty().get() != null) {
			setTickLabelFill(settings.yAxisFontColorProperty().get());
		}
		settings.yAxisFontColorProperty().addListener((obs, oldColor, newColor) -> {
			if (newColor != null) {
				setTickLabelFill(newColor);
			}
		});
	}

	public boolean isForceZeroInRange() {
		return forceZeroInRange.get();
	}

	public void setForceZeroInRange(boolean value) {
		forceZeroInRange.set(value);
	}

	public BooleanProperty forceZeroInRangeProperty() {
		return forceZeroInRange;
	}

	public double getTickUnit() {
		return tickUnit.get();
	}

	public void setTickUnit(double value) {
		tickUnit.set(value);
	}

	public DoubleProperty tickUnitProperty() {
		return tickUnit;
	}

	/**
	 * The width the axis wants, labels included.
	 */
	public double getComputedPreferredWidth() {
		return computePrefWidth(-1);
	}

	@Override
	protected Object autoRange(double minValue, double maxValue, double length, double labelSize) {
		// Only the bound on zero's far side moves: data 3 to 47 becomes 0 to 47, and -9 to -2
		// becomes -9 to 0.
		if (isForceZeroInRange()) {
			if (maxValue < 0) {
				maxValue = 0;
			} else if (minValue > 0) {
				minValue = 0;
			}
		}
		// A zero span would give a zero unit, so a flat 0 is widened to -1 to 1.
		if (minValue == maxValue) {
			minValue -= 1;
			maxValue += 1;
		}
		// Each tick gets at least the label size or 30 pixels: length 300 with 20-pixel labels
		// allows 10 ticks, so 0 to 47 gives a rough unit of 4.7, rounded to 5, and bounds 0 to 50.
		int maxTicks = (int) Math.max(2, Math.floor(length / Math.max(labelSize, MIN_TICK_SPACING)));
		double unit = niceUnit((maxValue - minValue) / maxTicks);
		double lower = Math.floor(minValue / unit) * unit;
		double upper = Math.ceil(maxValue / unit) * unit;
		double scale = calculateNewScale(length, lower, upper);
		return new Object[] { lower, upper, unit, scale };
	}

	private static double niceUnit(double rough) {
		if (rough <= 0 || Double.isNaN(rough) || Double.isInfinite(rough)) {
			return 1;
		}
		// Rough 0.034 has power 0.01 and fraction 3.4, so the unit is 0.05; zero, negative or
		// non-finite input gives 1.
		double power = Math.pow(10, Math.floor(Math.log10(rough)));
		double fraction = rough / power;
		double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
		return nice * power;
	}

	@Override
	protected void setRange(Object range, boolean animate) {
		Object[] r = (Object[]) range;
		setLowerBound((Double) r[0]);
		setUpperBound((Double) r[1]);
		setTickUnit((Double) r[2]);
		// The ValueAxis value-to-pixel mapping reads currentLowerBound and the scale, so both are
		// set with the bounds.
		currentLowerBound.set((Double) r[0]);
		setScale((Double) r[3]);
	}

	@Override
	protected Object getRange() {
		return new Object[] { getLowerBound(), getUpperBound(), getTickUnit(), getScale() };
	}

	@Override
	protected List<Number> calculateTickValues(double length, Object range) {
		Object[] r = (Object[]) range;
		double lower = (Double) r[0];
		double upper = (Double) r[1];
		double unit = (Double) r[2];
		List<Number> ticks = new ArrayList<>();
		if (unit <= 0 || lower > upper || !Double.isFinite(lower + upper + unit)) {
			return ticks;
		}
		BigDecimal gridUnit = gridUnit(unit);
		BigDecimal top = BigDecimal.valueOf(upper);
		// Starts at the first multiple of the unit at or above lower: -0.07 with unit 0.05 gives
		// ceil(-1.4) = -1, so -0.05. Exact decimal steps keep ticks such as 0.15 from drifting.
		BigDecimal tick = BigDecimal.valueOf(lower).divide(gridUnit, 0, RoundingMode.CEILING).multiply(gridUnit);
		for (; tick.compareTo(top) <= 0 && ticks.size() <= 10000; tick = tick.add(gridUnit)) {
			ticks.add(tick.doubleValue());
		}
		return ticks;
	}

	/**
	 * The tick unit to 12 significant digits, so 9.999999999999999E-6 is 0.00001.
	 */
	private static BigDecimal gridUnit(double unit) {
		return BigDecimal.valueOf(unit).round(UNIT_DIGITS).stripTrailingZeros();
	}

	@Override
	protected List<Number> calculateMinorTickMarks() {
		List<Number> marks = new ArrayList<>();
		double unit = getTickUnit();
		double lower = getLowerBound();
		double upper = getUpperBound();
		if (unit <= 0 || lower > upper) {
			return marks;
		}
		// Minor marks step in doubles at a fifth of the unit, so unit 5 gives a mark every 1.
		double minorUnit = unit / MINOR_TICKS_PER_UNIT;
		double first = Math.ceil(lower / minorUnit) * minorUnit;
		for (double value = first; value <= upper && marks.size() <= 10000; value += minorUnit) {
			marks.add(value);
		}
		return marks;
	}

	@Override
	protected String getTickMarkLabel(Number value) {
		StringConverter<Number> formatter = getTickLabelFormatter();
		if (formatter != null) {
			return formatter.toString(value);
		}
		// Decimals come from the rounded unit's scale: 0.05 gives 2, 5 gives 0, and 50 (5E+1,
		// scale -1) is held at 0.
		int decimals = Math.max(0, gridUnit(getTickUnit()).scale());
		return BigDecimal.valueOf(value.doubleValue()).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}
}
