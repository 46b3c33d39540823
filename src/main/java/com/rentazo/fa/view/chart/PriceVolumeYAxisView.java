package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.chartfx.HighLow;
import com.rentazo.util.StringOut;

import java.awt.Rectangle;
import java.util.List;

/**
 * Y axis for price and volume charts. It scales the axis to the high and low of the visible bars
 * and places the labels. Subclasses supply the high/low lookup, the increment rounding, the bottom
 * value and the label height multiplier.
 */
public abstract class PriceVolumeYAxisView extends YAxisView {
	// below is the public data area after doing a calculate labels
	protected long bottomNumber;
	protected long topNumber;
	protected double pixelPerData;
	protected long topYValue;
	protected long bottomYValue;
	protected int bottomLabelPixel;

	// reused between label calculations
	private HighLow highLow = new HighLow();

	public PriceVolumeYAxisView(ChartView chartView, boolean bIsLeftYAxis) {
		super(chartView, bIsLeftYAxis);
	}

	/**
	 * Need to find the highest high and lowest low in the viewing spectrum and set the labels appropriately
	 */
	@Override
	public void calculateLabels(List<Integer> inHashLines, List<String> inLabels) {
		// Get the height of boundries right now
		int theHeight = getHeight();

		BarGraphView bgv = chartView.getGraph();
		ChartScrollPane scrollPanel = chartView.getScrollPanel();
		Rectangle viewRect = scrollPanel.getViewRect();
		// Widened by one bar on each side so partly visible bars count, then clamped to the filled
		// bar list.
		int startBarIndex = bgv.getBarIndexAt(viewRect.x) - 1;
		int endBarIndex = bgv.getBarIndexAt(viewRect.x + viewRect.width) + 1;
		// correct start and end bar index to not exceeding array length and index boundaries on both sides
		if (endBarIndex > (chartView.getFilledBarListSize(barCollectionIdex) - 1)) {
			endBarIndex = chartView.getFilledBarListSize(barCollectionIdex) - 1;
		}
		if (startBarIndex < 0) {
			startBarIndex = 0;
		}

		highLow.reset();
		// get the high and the low for the visible window getHigh and getLow need to be in every
		// volume bar, candle bar and line graph
		highLow = getHighLow(startBarIndex, endBarIndex, highLow);

		// Get the highest and lowest from the getHighLow above
		topNumber = highLow.getHigh().longValue();
		bottomNumber = highLow.getLow().longValue();

		// ***for now if there as no data.. we will leave the labels and line
		// empty
		if ((topNumber == Long.MIN_VALUE) && (bottomNumber == Long.MAX_VALUE)) {
			return;
		} else if (topNumber == bottomNumber) {
			// We are dealing with only one data point.. need to spread it out
			// by a percentage
			bottomNumber = (long) (bottomNumber - (bottomNumber * .05));
			topNumber = (long) (topNumber + (topNumber * .05));
		}

		// set the top Y value.
		topYValue = topNumber;

		// Calculate the number of labels
		int labelHeight = fontMetrics.getHeight();

		// What is the Slope Multiplier
		float slopMultiplier = getSlopMultiplier();
		labelHeight *= slopMultiplier;

		// We need to subtract out the bufferSizes.
		int axisHeight = (theHeight - (getTopBufferSize() + getBottomBufferSize()));

		// The buffers may leave no room; fall back to the full height
		if (axisHeight <= 0)
			axisHeight = theHeight;

		// How many labels can we put on the y axis?
		int maxNumOfLabels = (axisHeight / labelHeight);

		// At least one label, so the increment never exceeds the whole spread.
		if (maxNumOfLabels == 0)
			maxNumOfLabels = 1;

		// what is the distance between the top and bottom numbers
		// This is the picture window that we have to work with
		long numberSpread = (topNumber - bottomNumber);

		// What is the increment for each label??
		labelIncrement = (numberSpread / maxNumOfLabels);
		labelIncrement = getClosestLabelIncrement(labelIncrement);

		// Lets see what kind of pixel per data / pixel per number
		pixelPerData = (double) axisHeight / (double) numberSpread;
		// get the amount of data covered by the bottom buffer
		long bottomBufferSize = getBottomBufferSize();
		// Converts the bottom buffer pixels into value units. For example, 20 px at 0.2 gives 100.
		long bufferNumber = (long) (bottomBufferSize / pixelPerData);
		bottomYValue = getBottomYValue(bottomNumber, bufferNumber);

		// Figure out where the main labels should lie
		long intBV = bottomYValue;

		// How far the bottom value is past a multiple of the label increment
		long wholeRemainder = intBV % labelIncrement;
		// Set the whole remainder to the distance needed to match the
		// labelIncrement
		long distanceToLabel;

		// Java's % keeps the sign of the dividend. With an increment of 50, a bottom of 1037 gives
		// 13 (first label 1050), and -1037 gives 37 (first label -1000). When the remainder is 0
		// on a positive bottom, the first label is one increment above.
		if (intBV < 0)
			distanceToLabel = Math.abs(wholeRemainder);
		else
			distanceToLabel = labelIncrement - wholeRemainder;

		// Now lets see what the float remainder is
		if ((bottomYValue % 1) != 0) {
			// Meaning we have a number that is not without a fraction
			float bvFraction = bottomYValue - intBV;

			distanceToLabel -= bvFraction;
		}

		// Now lets add the distance to label to the bottom Y value and see if that works
		long labelValue = bottomYValue + distanceToLabel;

		// Start the hash point at the bottom of the axis
		int bottomY = (theHeight - 1);
		int hashPoint = bottomY;

		// We need to know where the bottom label is so that the offST is
		// correct on the labels.
		bottomLabelPixel = getYPixelFromBottom(labelValue);

		// The widest label, in pixels
		int maxLabelSize = 0;

		// Lets being filling up our hashpoint arraylist and Labels
		while (((theHeight - hashPoint) > 0) && (pixelPerData > 0)) {
			// This is where the data should go on the graph
			hashPoint = getYPixelFromBottom(labelValue);

			// This should not happen
			if (pixelPerData < 0) {
				StringOut.println("Hey Hey Hey, the pixelPerData = " + pixelPerData);
			}

			// Now we need to allow this class to determine the best way to
			// present this
			String numberString = getLabelString(labelValue, labelIncrement);

			inHashLines.add(Integer.valueOf(hashPoint));
			inLabels.add(numberString);

			labelValue += labelIncrement;

			maxLabelSize = Math.max(fontMetrics.stringWidth(numberString), maxLabelSize);
		}

		chartView.repaintGraph();
	}

	/**
	 * Calculate how many pixels the number is above the bottom Y value, using the current pixels per data.
	 */
	@Override
	public int getYPixelFromBottom(long inNumber) {
		// make sure the labels and scale are up to date
		reCalculateLabelsIfNeeded();

		// the result
		int numOfPixels = 0;

		// get the difference between the number and the bottom Bar value
		long diff = inNumber - bottomYValue;

		// Now that I have the difference, multiply by the pixels per data
		numOfPixels = (int) (diff * pixelPerData);

		// A zero value on a zero bottom is placed one pixel up instead of on the bottom edge.
		if ((inNumber == 0) && (bottomYValue == 0))
			numOfPixels = 1;

		return numOfPixels;
	}

	/**
	 * Retrieves the number of pixels per data from the bottomvalue to topvalue.
	 * 
	 */
	@Override
	public double getPixelPerData() {
		return pixelPerData;
	}

	@Override
	public long getYValue(int inPixel) {
		long returnValue = 0;
		long theHeight = (getHeight());

		// Pixels are counted from the top. Points below the axis clamp to the bottom value and
		// points at or above the top clamp to the top value.
		if (inPixel > theHeight) {
			// it is off the bottom of the screen.. return the bottomYValue
			returnValue = bottomYValue;
		} else if (inPixel <= 0) {
			returnValue = topYValue;
		} else {
			int numPixels = (int) (theHeight - inPixel);

			returnValue = bottomYValue + (long) (numPixels / pixelPerData);
		}

		return returnValue;
	}

	@Override
	public long getTopBound() {
		return topYValue;
	}

	@Override
	public long getBottomBound() {
		return bottomYValue;
	}

	public int getTopBufferSize() {
		int topPercentSpace = getYTopSpace();
		int height = getHeight();

		// Percentage of the height, truncated. For example, 10% of 305 gives 30.
		return (topPercentSpace * height) / 100;
	}

	protected int getYTopSpace() {
		return chartView.getYTopSpace();
	}

	public int getBottomBufferSize() {
		int bottomPercentSpace = getYBottomSpace();
		int height = getHeight();

		return (bottomPercentSpace * height) / 100;
	}

	protected int getYBottomSpace() {
		return chartView.getYBottomSpace();
	}

	public abstract HighLow getHighLow(int _startIntger, int _endIntger, HighLow _highLow);

	public abstract long getHigh(int _startIntger, int _endIntger);

	public abstract long getLow(int _startIntger, int _endIntger);

	public abstract long getClosestLabelIncrement(long labelIncrement);

	public abstract long getBottomYValue(long _bottomNumber, long _bufferNumber);

	public abstract float getSlopMultiplier();
}
