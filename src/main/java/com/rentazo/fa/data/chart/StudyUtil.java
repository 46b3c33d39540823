/*
 * Computes technical-analysis studies over parallel per-bar arrays of prices and volumes. Each
 * routine reads inputs over an index range and writes into output arrays that the caller supplies
 * and must size. genCalcMAV and genCalcMAV_double pick a moving-average routine by an SM_ code,
 * and stochastics and Bomar bands build on them. Stateful studies such as CCI, RSI, DMI/ADX and
 * the parabolic and volatility stops keep running sums in small holder objects that a driver loop
 * hands to a per-bar Next* method. Many outputs are fixed-point, with 10000 standing for 100% or
 * 1.0, and bars inside a warm-up window are zeroed or left untouched.
 */
package com.rentazo.fa.data.chart;

import com.rentazo.util.StringOut;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyUtil
{
	/**
	 * Used only by calcMFI to report a negative money-flow product.
	 */
	private static Logger logger = LoggerFactory.getLogger(StudyUtil.class);
	
	/**
	 * Selector codes for genCalcMAV and genCalcMAV_double. A code that matches no case, such as
	 * SM_NONE, leaves the output range zeroed unless cycle is 1, in which case the input is
	 * copied.
	 */
	public final static int SM_NONE = 0;
	public final static int SM_MAV = 1;
	public final static int SM_SMAV = 2;
	public final static int SM_WMAV = 3;
	public final static int SM_EMAV = 4;
	/**
	 * For this code the cycle argument is an alpha in thousandths rather than a window length.
	 * That is why both dispatchers exempt it from the cycle-1 copy and from the window-length
	 * check.
	 */
	public final static int SM_EXPO = 5;
	public final static int SM_VOL  = 6;

	/**
	 * Returns the elements from startIndex to the end. A startIndex at or past the length gives an
	 * empty array instead of reaching copyOfRange, which throws when the start exceeds the length.
	 */
	public static long[] copyArray(long[] inArray, int startIndex) {
		if (startIndex < inArray.length) {
			return Arrays.copyOfRange(inArray, startIndex, inArray.length);
		} else {
			return new long[0];
		}
	}

	/**
	 * True range is the largest of the bar's span and the distances from the previous close to the
	 * high and to the low. Example: hi 105, lo 100, prev_cl 110 gives 5, 5 and 10; both
	 * comparisons fail, so 10 is returned. Ties return a value equal to the maximum.
	 */
	public static long getTR(long hi, long lo, long prev_cl)
	{
		long rangeHL = hi - lo;
		long rangeHC = Math.abs(prev_cl - hi);
		long rangeLC = Math.abs(prev_cl - lo);

		/* Find the largest of the three. */

		if (rangeHL > rangeHC)
		{
			if (rangeHL > rangeLC) return rangeHL;
		}
		else
		{
			if (rangeHC > rangeLC) return rangeHC;
		}

		return rangeLC;
	}

	public static void genCalcMAV_double(int sm, int beg, int end, int cycle, double[] dataIn, double[] dataOut, BarCollection barList)
	{
		int i;

		// Zeroing first means every early return, and an sm with no matching case, leaves defined
		// zeros in [beg, end).
		for (i = beg; i < end; i++) dataOut[i] = 0;

		if (cycle == 1 && sm != SM_EXPO)
		{
			for (i = beg; i < end; i++) dataOut[i] = dataIn[i];
			return;
		}

		// The window must be shorter than the range. For example, beg 0, end 10 and cycle 10
		// returns with all zeros.
		if (sm != SM_EXPO)
			if (cycle >= (end - beg)) return;

		switch(sm)
		{
		case SM_MAV:  	calc_Mav_double(beg, end, cycle, dataIn, dataOut); break;
		case SM_WMAV: 	calc_WMA_double(beg, end, cycle, dataIn, dataOut); break;
		case SM_SMAV: 	calc_SMA_double(beg, end, cycle, dataIn, dataOut); break;
		case SM_EXPO: 	calc_ExpSm_double(beg, end, cycle, dataIn, dataOut); break;
		case SM_EMAV: 	calc_EMA_double(beg, end, cycle, dataIn, dataOut); break;
		// Only the volume-weighted case reads barList; every other case ignores it.
		case SM_VOL: 	calc_VolMav_double(beg, end, cycle, dataIn, dataOut, barList); break;
		}
	}

	public static void calc_VolMav_double(int beg, int end, int numCyclesToDo, double[] data, double[] average, BarCollection barList)
	{
		// Each bar's volume, divided by 0.67 of the mean volume over [beg, end), is the number of
		// "cycles" that bar counts for. Walking back from each output bar, bars are taken until
		// numCyclesToDo cycles are gathered, with the last bar's share capped. The weighted data
		// sum is then divided by numCyclesToDo. Example: mean volume 300 gives an increment of
		// 201, and a volume of 402 gives ratio 2. With numCyclesToDo 3 and two such bars, the
		// result is (2*d0 + 1*d1)/3.
		if (beg >= end || numCyclesToDo < 1) return;

		long averageVol=0;
		long totalVol=0;
		int i;
		BarData barData;
		int numBars = end - beg;

		for (i = beg; i < end; i++)
		{
			barData = barList.getBarAt(i);
			long sdVolume = barData.getVolume();
			
			totalVol += sdVolume;
		}

		// Integer division: the long mean is truncated before it is scaled by .67.
		averageVol = totalVol / numBars;

		double volIncrement= averageVol * .67;
		// Ratios are built from index 0, not beg, because the backward walk may reach bars before
		// beg.
		double[] volumeRatios = new double[end];

		for (i = 0; i < end; i++)
		{
			barData = barList.getBarAt(i);
			long sdVolume = barData.getVolume();
			
			volumeRatios[i] = sdVolume / volIncrement;
		}

		double sum;				/* for calculating the M.A. */

		double average_d=0;
		for (int xi = end-1; xi >= beg; xi--) {
			sum = 0;
			double numOfCyclesDone = 0;

			for (int xj = 0;
					numOfCyclesDone < numCyclesToDo && (xi - xj) >= 0;
					xj++) {
				double numCyclesOnThisBar = volumeRatios[xi - xj];

				if ((numOfCyclesDone + numCyclesOnThisBar) > numCyclesToDo) {
					numCyclesOnThisBar = numCyclesToDo - numOfCyclesDone;
				}

				numOfCyclesDone += numCyclesOnThisBar;
				sum += data[xi - xj] * numCyclesOnThisBar;
			}
			// If the walk reaches bar 0 before gathering numCyclesToDo, the divisor still stays
			// numCyclesToDo, so the earliest bars average over fewer gathered cycles.
			average_d = sum / numCyclesToDo;
			 
			average[xi] = average_d;
		}
	}

	/* Moving average */
	public static void calc_Mav_double(int beg, int end, int ncyc, double[] data, double[] lnaver)
	{
		// Plain rolling mean that keeps one running sum, adding the newest value and dropping the
		// oldest. Example with ncyc 3 and data 0,0,4,6,8,10: beg moves to 2, warm-up sums 4+6=10,
		// out[4]=18/3=6, the sum drops data[2] to 14, and out[5]=24/3=8.
		if (beg >= end || ncyc < 1) return;

		if (ncyc == 1)
		{
			for (int i = beg; i < end; i++) lnaver[i] = data[i];
			return;
		}

		double sum = 0,et;       /* for calculating the M.A. */

		int nminus = ncyc - 1;    /* for calculating the M.A. */

		/* Skip over any leading zeros in the data. */

		while (beg < end)
		{
			// Each skipped slot is zeroed. The first non-zero slot is also zeroed before the
			// break; the warm-up loop writes it again anyway.
			lnaver[beg] = 0;
			if (data[beg] != 0)
				break;
			beg++;
		}

		// With fewer than ncyc bars after the leading zeros there is no full window. Slots past
		// the zero-skip are then left as they were.
		if (beg+nminus >= end)  return;

		int i;

		for (i = beg; i < beg+nminus; i++)
		{
			lnaver[i] = 0;   /* no average for the first few days */
			sum += data[i];
		}

		for (; i < end; i++)
		{
			sum += data[i];

			et = sum/ncyc;

			lnaver[i] = et;
			// data[i-nminus] is the oldest of the ncyc values just averaged; dropping it leaves
			// ncyc-1 values for the next bar to join.
			sum -= data[i-nminus];
		}
	}


	/* weighted moving average */
	public static void calc_WMA_double(int beg, int end, int ncyc, double[] data, double[] out)
	{
		// Linearly weighted mean: the newest bar has weight ncyc and the oldest has weight 1, over
		// a divisor of ncyc(ncyc+1)/2. Example with ncyc 3 and data 2,4,6: (6*3+4*2+2*1)/6 = 28/6
		// ≈ 4.667. Windows outside 1..200 return without writing. Each window is summed afresh,
		// without skipping leading zeros.
		if (beg >= end || ncyc < 1 || ncyc > 200) return;

		if (ncyc == 1)
		{
			for (int i = beg; i < end; i++) out[i] = data[i];
			return;
		}

		double sum, et;           /* for calculating the M.A. */

		double divisor = 0;
		int i;

		for (i = ncyc; i > 0; i--) divisor += i;

		int j = ncyc - 1;    /* no average for the first few days */
		// After this loop i equals beg+ncyc-1, so the first window data[i-ncyc+1..i] starts
		// exactly at beg.
		for (i = beg; i < j+beg; i++) out[i] = 0;

		while (i < end)
		{
			sum = 0;
			for (j = 0; (ncyc-j) > 0; j++) sum += data[i-j] * (ncyc - j);

			et = sum/divisor;
			out[i] = et;
			i++;
		}
	}


	/* Moving average (simple) */
	public static void calc_SMA_double(int beg, int end, int ncyc, double[] data, double[] lnaver)
	{
		// Same seeding as calc_Mav_double, but after each output the output itself is subtracted,
		// so the sum becomes et*(ncyc-1). That gives the recursive form avg = (prev*(ncyc-1) +
		// x)/ncyc. Example with ncyc 3 and data 3,6,9,12: the seed is 18/3=6, the sum becomes 12,
		// then 24/3=8.
		if (beg >= end || ncyc < 1) return;

		if (ncyc == 1)
		{
			for (int i = beg; i < end; i++) lnaver[i] = data[i];
			return;
		}

		double sum = 0,et;       /* for calculating the M.A. */

		int nminus = ncyc - 1;    /* for calculating the M.A. */

		/* Skip over any leading zeros in the data. */

		while (beg < end)
		{
			lnaver[beg] = 0;
			if (data[beg] != 0)
				break;
			beg++;
		}

		if (beg+nminus >= end)  return;

		int i;

		for (i = beg; i < beg+nminus; i++)
		{
			lnaver[i] = 0;   /* no average for the first few days */
			sum += data[i];
		}

		for (; i < end; i++)
		{
			sum += data[i];

			et = sum/ncyc;

			lnaver[i] = et;
			sum -= et;
		}
	}

	public static void do_calc_ExpSm_double(int beg, int end, double af, double[] LPB, double[] out)
	{
		// af must lie in (0, 1]; otherwise nothing is written.
		if (af > 1) return;
		if (af <= 0) return;

		double tmp_af, one_sub;
		double et;

		one_sub = (1.0 - af);

		/* skip over any leading zeros in the data */
		int i;
		for (i = beg; i < end; i++)
			if (LPB[i] == 0)  out[i] = 0;
			else break;

		// Runs only when a non-zero value was found inside the range and inside both arrays. An
		// all-zero range ends here with zeros.
		if (i < end && i < LPB.length && i < out.length) {

		// The first non-zero value seeds the average; each later bar is af*x + (1-af)*previous.
		// Example with af 0.5 and data 0,10,20: the output is 0,10,15.
		out[i] = LPB[i];            /* initialize */
		tmp_af = LPB[i];
		i++;

		for (; i < end; i++)
		{
			tmp_af = af * LPB[i] + one_sub * tmp_af;
			et = tmp_af;
			out[i] = et;
		}
		}
	}

	/* Exponential smoothing */
	public static void calc_ExpSm_double(int beg, int end, int alpha, double[] LPB, double[] out)
	{
		// alpha is in thousandths, 1..1000, so 250 gives a smoothing factor of 0.25.
		if (alpha > 1000 || alpha < 1) return;

		double af = alpha / 1000.0;

		do_calc_ExpSm_double(beg, end, af, LPB, out);
	}

	/* Exponential moving average  */
	public static void calc_EMA_double(int beg, int end, int ncyc, double[] LPB, double[] out)
	{
		if (beg >= end || ncyc < 1) return;

		if (ncyc == 1)
		{
			for (int i = beg; i < end; i++) out[i] = LPB[i];
			return;
		}

		// The usual EMA factor 2/(n+1); for example ncyc 9 gives 0.2.
		double af = 2.0 / (1.0 + ncyc);
		do_calc_ExpSm_double(beg, end, af, LPB, out);
	}


	// Longs below

	public static void genCalcMAV(int sm, int beg, int end, int cycle, long[] dataIn, long[] dataOut, BarCollection barList)
	{
		// Long counterpart of genCalcMAV_double, with the same zeroing, cycle-1 copy and
		// window-length checks. calcStoc and generateBomarBands call it.
		int i;

		for (i = beg; i < end; i++) dataOut[i] = 0;

		if (cycle == 1 && sm != SM_EXPO)
		{
			for (i = beg; i < end; i++) dataOut[i] = dataIn[i];
			return;
		}

		if (sm != SM_EXPO)
			if (cycle >= (end - beg)) return;

		switch(sm)
		{
		case SM_MAV:  	calc_Mav(beg, end, cycle, dataIn, dataOut); break;
		case SM_WMAV: 	calc_WMA(beg, end, cycle, dataIn, dataOut); break;
		case SM_SMAV: 	calc_SMA(beg, end, cycle, dataIn, dataOut); break;
		case SM_EXPO: 	calc_ExpSm(beg, end, cycle, dataIn, dataOut); break;
		case SM_EMAV: 	calc_EMA(beg, end, cycle, dataIn, dataOut); break;
		case SM_VOL: 	calc_VolMav(beg, end, cycle, dataIn, dataOut, barList); break;
		}
	}

	/**
	 * Same volume-weighted cycle gathering as calc_VolMav_double, but over long data. Each bar's
	 * result is rounded half away from zero and also printed to standard output.
	 */
	public static void calc_VolMav(int beg, int end, int numCyclesToDo, long[] data, long[] average, BarCollection barList)
	{
		if (beg >= end || numCyclesToDo < 1) return;

		long averageVol=0;
		long totalVol=0;
		int i;
		BarData barData;
		int numBars = end - beg;

		for (i = beg; i < end; i++)
		{
			barData = barList.getBarAt(i);
			long sdVolume = barData.getVolume();
			
			totalVol += sdVolume;
		}

		averageVol = totalVol / numBars;

		double volIncrement= averageVol * .67;
		double[] volumeRatios = new double[end];

		for (i = 0; i < end; i++)
		{
			barData = barList.getBarAt(i);
			long sdVolume = barData.getVolume();
			
			volumeRatios[i] = sdVolume / volIncrement;
		}

		int sum;				/* for calculating the M.A. */

		long average_t=0;
		for (int xi = end-1; xi >= beg; xi--) {
			sum = 0;
			double numOfCyclesDone = 0;

			for (int xj = 0;
					numOfCyclesDone < numCyclesToDo && (xi - xj) >= 0;
					xj++) {
				double numCyclesOnThisBar = volumeRatios[xi - xj];

				if ((numOfCyclesDone + numCyclesOnThisBar) > numCyclesToDo) {
					numCyclesOnThisBar = numCyclesToDo - numOfCyclesDone;
				}

				numOfCyclesDone += numCyclesOnThisBar;
				sum += data[xi - xj] * numCyclesOnThisBar;
			}
			// Rounds half away from zero: 2.5 becomes 3 and -2.5 becomes -3.
			if (sum < 0) average_t = (long) (((double) sum / numCyclesToDo) - .5); else average_t = (long) (((double) sum / numCyclesToDo) + .5);
			
			System.out.println("xi=" + xi + " avg:" + average_t);
			 
			average[xi] = average_t;
		}
	}

	/* Moving average */
	public static void calc_Mav(int beg, int end, int ncyc, long[] data, long[] lnaver)
	{
		// Same rolling mean as calc_Mav_double. The sum stays in double and only the stored value
		// is rounded half away from zero; for example, a sum of 10 with ncyc 3 stores 3.
		if (beg >= end || ncyc < 1) return;

		if (ncyc == 1)
		{
			for (int i = beg; i < end; i++) lnaver[i] = data[i];
			return;
		}

		double sum = 0;       /* for calculating the M.A. */
		long et;

		int nminus = ncyc - 1;    /* for calculating the M.A. */

		/* Skip over any leading zeros in the data. */

		while (beg < end)
		{
			lnaver[beg] = 0;
			if (data[beg] != 0)
				break;
			beg++;
		}

		if (beg+nminus >= end)  return;

		int i;

		for (i = beg; i < beg+nminus; i++)
		{
			lnaver[i] = 0;   /* no average for the first few days */
			sum += data[i];
		}

		for (; i < end; i++)
		{
			sum += data[i];

			if (sum < 0) et = (long) (sum/ncyc - .5); else et = (long) (sum/ncyc + .5);

			lnaver[i] = et;
			sum -= data[i-nminus];
		}
	}

	/* weighted moving average */
	public static void calc_WMA(int beg, int end, int ncyc, long[] data, long[] out)
	{
		// Long variant of the weighted mean. The divisor is printed, and each product is formed in
		// double so large prices times weights do not overflow long. Results are rounded half away
		// from zero.
		if (beg >= end || ncyc < 1 || ncyc > 200) return;

		if (ncyc == 1)
		{
			for (int i = beg; i < end; i++) out[i] = data[i];
			return;
		}

		double sum;
		long et;
		long divisor = 0;
		int i;

		for (i = ncyc; i > 0; i--) divisor += i;

		System.out.println("div: " + divisor);

		int j = ncyc - 1;    /* no average for the first few days */
		for (i = beg; i < j+beg; i++) out[i] = 0;

		while (i < end)
		{
			sum = 0;
			for (j = 0; (ncyc-j) > 0; j++) sum += (double) data[i-j] * (ncyc - j);

			if (sum < 0) et = (long) (sum/divisor - .5); else et = (long) (sum/divisor + .5);
			out[i] = et;
			i++;
		}
	}

	/* Moving average (simple) */
	public static void calc_SMA(int beg, int end, int ncyc, long[] data, long[] lnaver)
	{
		// Recursive smoothing as in calc_SMA_double, except the rounded output is subtracted. Each
		// bar's rounding error therefore carries into the running sum.
		if (beg >= end || ncyc < 1) return;

		if (ncyc == 1)
		{
			for (int i = beg; i < end; i++) lnaver[i] = data[i];
			return;
		}

		double sum = 0;       /* for calculating the M.A. */
		long et;

		int nminus = ncyc - 1;    /* for calculating the M.A. */

		/* Skip over any leading zeros in the data. */

		while (beg < end)
		{
			lnaver[beg] = 0;
			if (data[beg] != 0)
				break;
			beg++;
		}

		if (beg+nminus >= end)  return;

		int i;

		for (i = beg; i < beg+nminus; i++)
		{
			lnaver[i] = 0;   /* no average for the first few days */
			sum += data[i];
		}

		for (; i < end; i++)
		{
			sum += data[i];

			if (sum < 0) et = (long) (sum/ncyc - .5); else et = (long) (sum/ncyc + .5);

			lnaver[i] = et;
			sum -= et;
		}
	}

	/**
	 * Same as do_calc_ExpSm_double, but the smoothed state tmp_af stays in double. Only the stored
	 * output is rounded, so rounding does not build up across bars.
	 */
	public static void do_calc_ExpSm(int beg, int end, double af, long[] LPB, long[] out)
	{
		if (af > 1) return;
		if (af <= 0) return;

		double tmp_af, one_sub;
		long et;

		one_sub = (1.0 - af);

		/* skip over any leading zeros in the data */
		int i;
		for (i = beg; i < end; i++)
			if (LPB[i] == 0)  out[i] = 0;
			else break;

		if (i < end && i < LPB.length && i < out.length) {

		out[i] = LPB[i];            /* initialize */
		tmp_af = LPB[i];
		i++;

		for (; i < end; i++)
		{
			tmp_af = af * LPB[i] + one_sub * tmp_af;
			if (tmp_af < 0) et = (long) (tmp_af - .5); else et = (long) (tmp_af + .5);
			out[i] = et;
		}
		}
	}

	/* Exponential smoothing */
	public static void calc_ExpSm(int beg, int end, int alpha, long[] LPB, long[] out)
	{
		// alpha in thousandths, as in calc_ExpSm_double.
		if (alpha > 1000 || alpha < 1) return;

		double af = alpha / 1000.0;

		do_calc_ExpSm(beg, end, af, LPB, out);
	}

	/* Exponential moving average  */
	public static void calc_EMA(int beg, int end, int ncyc, long[] LPB, long[] out)
	{
		// ncyc 1 copies the input; otherwise af = 2/(ncyc+1).
		if (beg >= end || ncyc < 1) return;
		if (ncyc == 1)
		{
			for (int i = beg; i < end; i++) out[i] = LPB[i];
			return;
		}
		double af = 2.0 / (1.0 + ncyc);
		do_calc_ExpSm(beg, end, af, LPB, out);
	}


	public static void calcOscDiff(int beg, int end, long[] line1, long[] line2, long[] dline, int moff)
	{
		// line2 is read moff bars back, so bars where i-moff would fall before index 0 get 0.
		// Example: with moff 2, dline[i] = line1[i] - line2[i-2], and bars 0 and 1 are zeroed.
		for (; (beg - moff) < 0 && beg < end; beg++) dline[beg] = 0;

		int i;
		// Zeros continue until both lines are non-zero at the same aligned bar. After that every
		// bar is differenced, even where a later value is zero.
		for (i = beg; i < end; i++)
		if (line1[i] == 0 || line2[i - moff] == 0) dline[i] = 0; else break;

		for (; i < end; i++) dline[i] = line1[i] - line2[i - moff];
	}

	/*
    calculates Rate Of Change indicator in percent.
    leaves the first rocTime bars untouched
	 */
	public static void calcRateOfChange(int beg, int end, long[] dataIn, long[] dataOut, int rocTime, long multiplier)
	{
		double currentValue, pastValue;
		double roc;

		// Each bar holds (current - past)/past * 100 * multiplier, truncated toward zero. Example:
		// 110 against 100 with multiplier 100 gives 0.1*100*100 = 1000. Bars where the past value
		// is zero, and the first rocTime bars after beg, are not written.
		for (int i = beg + rocTime; i < end && i < dataOut.length; i++)
		{
			currentValue = dataIn[i];
			pastValue = dataIn[i - rocTime];
			roc = 0;
			if (pastValue != 0)
			{
				roc = (currentValue - pastValue) / pastValue;
				dataOut[i] = (long)(roc * multiplier * 100);
			}
		}
	}

	public static void calcHistoricVolatility(int beg, int end, long[] fromData, long[] toData, long[] hvData, int hvTime, int numTradingPeriods)
	{
		// Each bar's return is the natural log of fromData[i] over toData[i-1], times 10000. Bars
		// where either value is zero get a return of 0.
		double[] priceReturns = new double[hvData.length]; //Natural Log of period (1 bar) price return

		double currentValue, pastValue;

		int i = beg;
		// Bar 0 has no previous bar, so when beg is 0 the first return is taken at bar 1.
		if (beg == 0) i++;
		for (; i < end && i < hvData.length; i++)
		{
			currentValue = fromData[i];
			pastValue = toData[i-1];

			if (pastValue != 0 && currentValue != 0)
			{
				priceReturns[i] = Math.log(currentValue/pastValue)*10000;  //natural log
			}
			else
			priceReturns[i] = 0;
		}

		// historic volatility is calculated by multiplying the standard deviation of the period (1 bar) price
		// return over n period times by the sqrt of the number of trading periods
		int tradingPeriodFactor = (int)(10000 * Math.sqrt(numTradingPeriods));

		// calc_standard_deviation multiplies by percent/100, so the overall scale on the rolling
		// sample deviation of raw log returns is 10000 * 100 * sqrt(numTradingPeriods). An
		// annualized volatility of 0.20 therefore comes out near 200000. The call always spans
		// index 1 to hvData.length, not beg to end.
		calc_standard_deviation(1, hvData.length, priceReturns, hvData, hvTime, tradingPeriodFactor, 1);
	}

	public static void calcHistoricVolatilityRatio(int beg, int end, long[] historicVolatility1, long[] historicVolatility2, long[] historicVolatilityRatios)
	{

		final int MULTIPLIER = 10000;
		double shortHV;
		double longHV;

		for (int i = beg; i < end; i++)
		{

			shortHV = historicVolatility1[i];
			longHV = historicVolatility2[i];

			// Ratio scaled by 10000: 150 over 300 gives 5000. A zero long value gives 10000, as if
			// the two were equal.
			if (longHV != 0) historicVolatilityRatios[i] = (long) (shortHV/longHV*MULTIPLIER); else historicVolatilityRatios[i] = 1 * MULTIPLIER;
		}
	}

	public static void calcCCI(int beg, int end, long[] price, int ncyc, long[] cci)
	{
		// Windows below 2 are raised to 2. The seed sum covers the first ncyc-1 prices, which is
		// what NextCCI expects before it adds the newest price.
		if (ncyc < 2) ncyc = 2;

		int nminus = ncyc - 1;

		/* Calculate the sum of the first ncyc data points. */
		int i;
		double sum = 0;
		for (i = beg; i < nminus+beg; i++)
		{
			cci[i] = 0;
			sum += price[i];
		}
		// The running sum lives in a mutable holder so NextCCI can add and remove values across
		// calls.
		CCISum cciSum = new CCISum(sum);

		for (; i < end; i++)
		cci[i] = NextCCI(price, i - nminus, ncyc, cciSum);
	}

	/* indexed from 0 to nprice-1 */
	public static long NextCCI(long[] price, int next, int nprice, CCISum asum)
	{
		// Precondition: asum holds the sum of price[next..next+nprice-2]. The newest price is
		// added to form the mean, and price[next] is removed, which leaves exactly the
		// precondition for next+1. CCI is (p - mean)/(0.015 * mean absolute deviation), rounded by
		// adding .5. Example with prices 10,20,30: the mean is 20, the deviation is 20/3*0.015 =
		// 0.1, and (30-20)/0.1 = 100.
		long ave,dsum;
		double dev,tmp_value;
		long p = price[next + nprice - 1];

		asum.add(p);
		// The mean is rounded to a long before the deviations are measured from it.
		ave = (long) ((asum.getValue() / nprice) + .5);
		asum.subtract(price[next]);

		dsum = 0;
		for (int k = 0; k < nprice; k++) dsum += Math.abs(price[next + k] - ave);
		dev = (double) dsum / nprice;
		dev *= .015;

		if (dev != 0)
		{
			tmp_value = p;
			tmp_value -= ave;
			tmp_value = tmp_value / dev + .5;
			ave = (long)tmp_value;
			return ave;
		} else return 0;
	}

	/**
	 * Mutable running-sum holder shared between calcCCI and successive NextCCI calls.
	 */
	static class CCISum
	{
		protected double value;

		public CCISum(double value)
		{
			setValue(value);
		}

		public void setValue(double value)
		{
			this.value = value;
		}

		public double getValue()
		{
			return value;
		}

		public void add(long theValueToAdd)
		{
			value += theValueToAdd;
		}

		public void subtract(long theValueToSub)
		{
			value -= theValueToSub;
		}
	}

	public static void calcStoc(int stype, int beg, int end, long[] hi, long[] lo, long[] INP, int ncyc,
			int reSmooth, int kSmooth, int dSmooth, int ddSmooth, long[] perc_k, long[] perc_d, long[] perc_dd, BarCollection barList)
	{
		// Raw %K (0..10000) from NextK is smoothed by kSmooth into perc_k. perc_d is a dSmooth
		// average of perc_k, and perc_dd is optionally a ddSmooth average of perc_d.
		long[] tmpDat = new long[end];

		int nminus = ncyc - 1;
		int i;

		// Returns when end is below ncyc+2, before any output is written.
		if (end < nminus+3) return;

		for (i = beg; i < beg+nminus; i++) tmpDat[i] = 0;

		// Each raw value compares INP[i] with the high/low extremes of the ncyc bars ending at i.
		for (; i < end; i++) tmpDat[i] = NextK(i, nminus, hi, lo, INP[i]);

		genCalcMAV(stype, beg, end, kSmooth, tmpDat, perc_k, barList);

		// A null perc_d means only the %K line is wanted.
		if (perc_d == null) return;
		genCalcMAV(stype, beg, end, dSmooth, perc_k, perc_d, barList);

		if (perc_dd == null)
		{
			for (i = 0; i < reSmooth; i++)
			{
				// Each pass moves %D into perc_k and averages it again. With reSmooth 2, perc_d
				// ends up as the smoothed %K averaged three times over, and perc_k holds the pass
				// before.
				System.arraycopy(perc_d, 0, perc_k, 0, end);
				genCalcMAV(stype, beg, end, dSmooth, perc_k, perc_d, barList);
			}
		}
		else
		{
			genCalcMAV(stype, beg, end, ddSmooth, perc_d, perc_dd, barList);

			for (i = 0; i < reSmooth; i++)
			{
				// Both lines shift down one level before %DD is averaged again. perc_d therefore
				// holds the previous %DD, and perc_k the previous %D.
				System.arraycopy(perc_d, 0, perc_k, 0, end);
				System.arraycopy(perc_dd, 0, perc_d, 0, end);
				genCalcMAV(stype, beg, end, ddSmooth, perc_d, perc_dd, barList);
			}
		}
	}

	public static long NextK(int idx, int nminus, long[] hi, long[] lo, long close)
	{
		long higEP = 0;                      /* extreme point in period */
		long lowEP = Integer.MAX_VALUE;      /* extreme point in period */
		long k;                      /* performed smoothing on k value */
		long returnPercK;

		long longI;
		long longJ;

		// Scans the ncyc bars idx-nminus..idx, so idx must be at least nminus.
		for (int i = idx-nminus; i <= idx; i++)       /* find extreme points    */
		{
			higEP = Math.max(hi[i], higEP);
			lowEP = Math.min(lo[i], lowEP);
		}

		longI = higEP - lowEP;
		longJ = close - lowEP;
		if (longI != 0) {
			// (close - lowest low) / (highest high - lowest low) * 10000, rounded. Example:
			// highest 120, lowest 100 and close 115 give 7500. A zero range returns 10000.
			k = (long) (((double)longJ) / longI * 10000.0 + .5);
			returnPercK = k;             /* return nearest integer */
		}
		else returnPercK = 10000;            /* 10000 if range is 0                 */

		return returnPercK;
	}

	public static void calcRSI(int beg, int end, long[] INP, int ncyc, long[] RSI)
	{
		// Needs more than ncyc bars after beg. RSI is scaled 0..10000; bars beg..beg+ncyc-1 get 0
		// and the first real value lands on bar beg+ncyc.
		if (ncyc < 1 || ncyc + beg >= end) return;

		int i = beg;
		RSI[i] = 0;                     /* pretend the first day is zero */

		double avedn = 0;
		double aveup = 0;

		UpDown ud = new UpDown(0,0);

		i++;

		for (; i <= ncyc+beg; i++)    /* find first ave_up & ave_dn */
		{
			getUpDn(INP[i], INP[i-1], ud);
			aveup += ud.up;
			avedn += ud.down;
			RSI[i] = 0;
		}

		aveup /= ncyc;
		avedn /= ncyc;
		// The first value uses plain means of the first ncyc changes and overwrites the 0 the loop
		// just wrote at beg+ncyc. Later bars use NextRSI's recursive averaging.
		RSI[i-1] = getRSI(aveup, avedn);

		AveUpDown aveUpDown = new AveUpDown(aveup, avedn);

		for (; i < end; i++)
		RSI[i] = NextRSI(INP[i], INP[i-1], ncyc, aveUpDown);
	}

	/* return the RSI of today's bar */
	public static long NextRSI(long p1, long p2, long nrsi, AveUpDown aud)
	{
		double fup,fdn;
		UpDown ud = new UpDown(0,0);
		long nminus;
		long returnRSI;

		// p1 is today's price and p2 yesterday's. The new averages are (old*(nrsi-1) + today)/nrsi
		// and are written back into aud for the next call.
		getUpDn(p1,p2,ud);

		nminus = (nrsi-1);
		fup = (aud.up*nminus + ud.up) / nrsi;
		fdn = (aud.down*nminus + ud.down) / nrsi;

		returnRSI = getRSI(fup, fdn);

		aud.down = fdn;
		aud.up = fup;

		return returnRSI;
	}

	public static long getRSI(double fup, double fdn)
	{
		double tmp_value,rs;
		long ans;

		// RSI = 10000 - 10000/(1 + up/down), rounded. Example: up 2 and down 1 give rs 3 and 10000
		// - 3333.3, so 6667. No down movement gives 10000.
		if (fdn==0.0) ans = 10000;
		else
		{
			/* Avoid division by zero. */
			if ((rs=fup/fdn+1.0)!=0.0) tmp_value=10000.0-10000.0/rs;
			else tmp_value=0.0;

			tmp_value = tmp_value + .5;
			ans = (long)tmp_value;
		}
		return ans;
	}

	/* return the composite difference of p1 and p2 */
	public static void getUpDn(long p1, long p2, UpDown ud)
	{
		// Splits the change from p2 to p1 into a non-negative up or down amount. Example: p1 105
		// and p2 100 give up 5 and down 0; equal prices give both 0.
		if (p2 < p1)
		{
			ud.down = 0;
			ud.up = p1 - p2;
		}
		else if (p2 > p1)
		{
			ud.up = 0;
			ud.down = p2 - p1;
		}
		else
		{
			ud.up = 0;
			ud.down = 0;
		}
	}

	public static void calcDM(int beg, int end, long[] hi, long[] lo, long[] cl, int ncyc,
			long[] adx, long[] pos_di, long[] neg_di, int oscFlag)
	{
		// Bar beg is zero. Bars beg+1..beg+ncyc-1 only seed the smoothed +DM, -DM and TR sums. The
		// next ncyc bars produce DI values and a plain mean of their DX as the first ADX. Later
		// bars update ADX as (prev*(ncyc-1) + dx)/ncyc. All values are scaled to 10000.
		if (ncyc < 1) return;

		int i = beg;
		neg_di[i] = 0;                     /* pretend the first day is zero */
		pos_di[i] = 0;
		adx[i] = 0;

		double adxA = 0;
		DPosNegTr sum = new DPosNegTr();
		PosNegTr pnt = new PosNegTr();

		i++;

		/* Summation phase...     */
		for (; i < beg+ncyc && i < end; i++)
		{
			neg_di[i] = 0;             /* pretend that first n days are zero */
			pos_di[i] = 0;
			adx[i] = 0;
			NextDM(i, hi, lo, cl, pnt);
			sum.tr += pnt.tr;
			sum.pos += pnt.pos;
			sum.neg += pnt.neg;
		}

		PosNegTr diPNDX = new PosNegTr();
		// The bound ncyc << 1 is an offset from beg. With beg 0 this phase
		// covers bars ncyc to 2*ncyc - 1.
		for (; i < beg + ( ncyc << 1 ) && i < end; i++)
		{
			adx[i] = 0;
			NextDM(i, hi, lo, cl, pnt);
			NextDI(ncyc, hi[i], lo[i], cl[i-1], pnt, sum, diPNDX);
			pos_di[i] = diPNDX.pos;
			neg_di[i] = diPNDX.neg;
			// NextDI leaves DX, not true range, in the tr field of diPNDX.
			int dx = (int)diPNDX.tr;
			adxA += dx;               /* NB. no weighting here!   */
		}

		adxA /= ncyc;

		// Seed ADX on the last bar of the DI phase; roundUpInt adds .5 and truncates.
		adx[i-1] = (int)roundUpInt(adxA);   /* first value     */

		/* Calculation of average Directional index               */
		for (; i < end; i++)
		{
			NextDM(i, hi, lo, cl, pnt);
			NextDI(ncyc, hi[i], lo[i], cl[i-1], pnt, sum, diPNDX);
			pos_di[i] = diPNDX.pos;
			neg_di[i] = diPNDX.neg;
			int dx = (int)diPNDX.tr;

			if (oscFlag == 0)
			{
				// Skipped when oscFlag is set, because adx is then overwritten for every bar
				// below.
				adxA *= (ncyc-1.0);
				adxA += dx;
				adxA /= ncyc;
				adx[i] = (int)roundUpInt(adxA);
			}
		}

		if (oscFlag != 0)
			for (i = beg; i < end; i++) adx[i] = pos_di[i] - neg_di[i];
	}

	public static void NextDI(int ncyc, long hiToday, long loToday, long clYestr, PosNegTr pnt, DPosNegTr sum, PosNegTr diPNDX)
	{
		// Wilder-style update of the three sums; see dmSum.
		sum.pos = dmSum(sum.pos, ncyc, pnt.pos);
		sum.neg = dmSum(sum.neg, ncyc, pnt.neg);
		sum.tr = dmSum(sum.tr, ncyc, (int)pnt.tr);

		diPNDX.tr = 0;

		if (sum.tr != 0)
		{
			// DI = smoothed DM / smoothed TR * 10000. Example: pos 20, neg 10 and tr 100 give DI+
			// 2000 and DI- 1000.
			double d = 10000.0 / sum.tr;
			diPNDX.pos = (int)roundUpInt(sum.pos * d);
			diPNDX.neg = (int)roundUpInt(sum.neg * d);
		}
		else
		{
			if (sum.pos != 0) diPNDX.pos = 10000; else diPNDX.pos = 0;

			if (sum.neg != 0) diPNDX.neg = 10000; else diPNDX.neg = 0;
		}

		long n;
		// DX = |DI+ - DI-| / (DI+ + DI-) * 10000. With the example above that is 1000/3000*10000,
		// so 3333, stored in the tr field.
		long didif = signedDif(diPNDX.pos, diPNDX.neg);        /* Directional Difference */
		long disum = diPNDX.pos+diPNDX.neg;                     /* Directional summation  */
		if (disum != 0)
		{
			n = roundUpInt((((double) didif) / disum * 10000.0));
			diPNDX.tr = n;
		}
		else if (didif != 0) diPNDX.tr = 10000; else diPNDX.tr = 0;
	}

	public static double dmSum(double oldSum, int ncyc, long newData)
	{
		// Example: sum 140, ncyc 14 and new value 12 give 140 - 10 + 12 = 142.
		oldSum -= oldSum/ncyc;/* ADX used smoothing constant = ncyc instead of 2/(ncyc+1) */ 
		oldSum += newData;

		return oldSum;
	}

	public static void NextDM(int idx, long[] hi, long[] lo, long[] cl, PosNegTr pnt)
	{
		// +DM is today's rise in the high and -DM is today's fall in the low, each floored at 0.
		// Example: high 12 against 10 and low 9 against 8 give pos 2 and neg 0.
		if ((pnt.pos = hi[idx] - hi[idx-1]) < 0) pnt.pos = 0;
		if ( (pnt.neg = lo[idx-1] - lo[idx]) < 0) pnt.neg = 0;

		/* Keep the bigger of the two     */
		if (pnt.pos > pnt.neg) pnt.neg = 0;
		else if (pnt.neg > pnt.pos) pnt.pos = 0;
		else
		{
			// When the two moves are equal, neither direction counts.
			pnt.neg = 0;
			pnt.pos = 0;
		}

		pnt.tr = getTR(hi[idx], lo[idx], cl[idx - 1]);
	}

	static long roundUpInt(double d)
	{
		// Rounds half up for non-negative values; 2.5 becomes 3.
		return (long)(d + .5);
	}

	static long signedDif(long u1, long u2)
	{
		long returnedDif;

		// Returns the absolute difference, so (3,8) and (8,3) both give 5.
		if (u1 > u2) returnedDif = u1 - u2;
		else returnedDif = u2 - u1;

		return returnedDif;
	}

	public static void calcPara(int beg, int end, int aInc, int aMax,
			long[] hi, long[] lo, long[] sar, boolean its_short)
	{
		// Increment and cap are in hundredths: 2 gives 0.02 and 20 gives 0.2.
		double afinc=aInc/100.0;
		double afmax=aMax/100.0;
		double af=0;   /* acceleration factor */

		int pos;
		int i = beg;
		long hi_ep = hi[i];           /* extreme point up for now */
		long lo_ep = lo[i];   /* extreme point up for now */

		if (its_short)
		{
			// The position is held as the character code 'S' or 'L'. The first stop is the
			// starting bar's high when short and its low when long, with the acceleration factor
			// at 0.
			pos = 'S';
			sar[i] = hi[i];
		}
		else
		{
			pos = 'L';
			sar[i] = lo[i];
		}

		ParabolicData pd = new ParabolicData(hi_ep, lo_ep, af, pos, 0);

		i++;

		for (; i < end; i++)
		{
			pd.sar = sar[i];
			// The previous bar's stop is passed as today's stop to test and advance.
			NextPara(afinc,afmax,sar[i-1], hi[i], hi[i-1], lo[i], lo[i-1], pd);
			sar[i] = pd.sar;
		}
	}

	static void NextPara(double afinc, double afmax, long sarToday, long hiToday, long hiYestr, long loToday,
			long loYestr, ParabolicData pd)
	{
		long tmp_hi = pd.hi_ep;
		long tmp_lo = pd.lo_ep;
		double tmp_af = pd.af;
		long tmp_pos = pd.pos;
		long tmp_sar;

		if (tmp_pos == 'L')
		{
			// A long position flips when today's low reaches the stop. The new stop is the extreme
			// high of the prior trend, the extremes reset and af returns to 0. The reset high of 0
			// means the first bar after a flip always sets a new extreme and raises af to afinc.
			if (loToday <= sarToday)
			{
				tmp_pos = 'S';
				sarToday = tmp_hi;
				tmp_hi = 0;             /* extreme point down for now */
				tmp_lo = Integer.MAX_VALUE;         /* extreme point down for now */
				tmp_af = 0;
			}
		}
		else if (hiToday >= sarToday)
		{
			tmp_pos = 'L';
			sarToday = tmp_lo;
			tmp_hi = 0;           /* extreme point up for now */
			tmp_lo = Integer.MAX_VALUE;        /* extreme point up for now */
			tmp_af = 0;
		}

		if (tmp_pos=='L')
		{
			if (tmp_hi < hiToday)
			{
				tmp_af += afinc;
				if (tmp_af > afmax) tmp_af = afmax;
				tmp_hi =  hiToday;    /* new high extreme point */
			}
			if (loToday < tmp_lo) tmp_lo = loToday;

		    // The stop moves af times the gap to the extreme point, rounded. Example: stop 100,
		    // extreme 120 and af 0.12 give 100 + (long)(2.4+.5) = 102.
		    tmp_sar = sarToday+ (long)((tmp_af * Math.abs(tmp_hi - sarToday) ) + .5);
			// A long stop may never sit above today's or yesterday's low.
			if (loToday < tmp_sar) tmp_sar = loToday;
			if (loYestr < tmp_sar) tmp_sar = loYestr;
		}
		else
		{
			if (tmp_lo > loToday)
			{
				tmp_af += afinc;
				if (tmp_af > afmax) tmp_af = afmax;
				tmp_lo =  loToday;
			}
			if (hiToday > tmp_hi) tmp_hi = hiToday;

		    tmp_sar = sarToday - (long)((tmp_af * Math.abs(tmp_lo - sarToday)) + .5);
			// A short stop may never sit below today's or yesterday's high.
			if (hiToday > tmp_sar) tmp_sar = hiToday;
			if (hiYestr > tmp_sar) tmp_sar = hiYestr;
		}

		pd.hi_ep = tmp_hi;
		pd.lo_ep = tmp_lo;
		pd.af = tmp_af;
		pd.pos = tmp_pos;
		pd.sar = tmp_sar;
	}

	public static void calcVol(int beg, int end, int ncyc, int vConst, long[] hi, long[] lo, long[] cl, long[] sar)
	{
		// vConst is in hundredths, so 250 places the stop 2.5 ATRs from the extreme point.
		double factor = vConst / 100.0; /* number of ATR's away from EP */
		int pos;

		/*
		 * The extreme points are taken from the closing prices of the
		 * first ncyc bars, and the average true range of those bars
		 * seeds the ATR. The position is short if the close after them
		 * is below the previous close, else long.
		 * For every following bar the ATR is updated with weight
		 * (ncyc - 1) for the previous value and 1 for the current true
		 * range, and the stop is placed factor * ATR away from the
		 * extreme point of the current position.
		 */

		int i = beg;
		sar[i] = 0;                  /* Pretend day 1 does not exist. */

		long hiEP = 0;                 /* extreme point up for now */
		long loEP = Integer.MAX_VALUE;          /* extreme point up for now */
		double atr = 0;

		// The seed sum starts with bar beg's plain range and adds the true ranges of bars
		// beg+1..beg+ncyc-1, so ncyc ranges are divided by ncyc.
		long sum = hi[i] - lo[i];         /* sum of ATR    */
		i++;

		while (i <= beg + ncyc - 1)
		{
			/* Compute extreme point for the first ncyc prices */
			hiEP = Math.max(cl[i], hiEP);
			loEP = Math.min(cl[i], loEP);
			sum += getTR(hi[i], lo[i], cl[i-1]);
			sar[i] = 0;    /* invalidate days */
			i++;
		}

		atr = (double) sum / ncyc;

		// cl[beg+ncyc] is read here, so the arrays must reach past that bar.
		if (cl[i] < cl[i-1]) pos = 'S'; else pos = 'L';
		sar[i-1] = volSar(pos, hiEP, loEP, arc_val(factor, atr));

		// ParabolicData is reused with its af field holding the ATR rather than an acceleration
		// factor.
		ParabolicData pd = new ParabolicData(hiEP, loEP, atr, pos, 0);

		for (; i < end; i++)
		{
			pd.sar = sar[i];
			NextVol(ncyc, factor, hi[i], lo[i], cl[i-1], cl[i], sar[i-1], pd);
			sar[i] = pd.sar;
		}
	}

	/* Updates the ATR, extreme points, position and stop for one bar. */
	public static void NextVol(int ncyc, double factor, long hiToday, long loToday, long clYestr, long clToday,
			long sarToday, ParabolicData pd)
	{
		long tr = getTR(hiToday, loToday, clYestr);
		// ATR update with weight ncyc-1 on the old value. Example: ATR 4, TR 8 and ncyc 4 give
		// (12+8)/4 = 5.
		pd.af = (pd.af * (ncyc - 1) + tr) / ncyc;

		pd.hi_ep = Math.max(clToday, pd.hi_ep);
		pd.lo_ep = Math.min(clToday, pd.lo_ep);

		// A close beyond the stop flips the position, and the new side's extreme point restarts at
		// today's close. Example: long with extreme 120, ATR 4 and factor 2.5 puts the stop at
		// 110.
		if (pd.pos == 'S')
		{
			if (clToday > sarToday)
			{
				pd.pos = 'L';
				pd.hi_ep = clToday;
			}
		}
		else if (clToday < sarToday)
		{
			pd.pos = 'S';
			pd.lo_ep = clToday;
		}

		pd.sar = volSar(pd.pos, pd.hi_ep, pd.lo_ep, arc_val(factor, pd.af));
	}

	public static long arc_val(double factor, double atr)
	{
		// Example: 2.5 * 4.1 = 10.25 rounds to 10.
		return (long)((factor*atr) + .5);
	}

	public static long volSar(long pos, long hi, long lo, long a)
	{
		if (pos == 'S') return(lo + a);
		else return(hi - a);
	}

	public static void calc_env_pr(int ndp, long[] inp, long[] eline, int percent)
	{
		// percent is in hundredths of a percent: 250 gives 2.5%, so an input of 2000 gives a width
		// of 50. Widths are absolute values, and slots before the first non-zero input are not
		// written.
		if (percent == 0) return;

		int first = 0;
		while(first < ndp)
		{
			if (inp[first] != 0) break;
			first++;
		}

		if (first >= ndp) return;

		int start = first;
		double dpercent = percent / 10000.0;

		for (int i = start; i < ndp; i++)
		{
			if (inp[i] > 0) eline[i] = (long) (inp[i]* dpercent + .5);
			else eline[i] = (long) ((-1.0*(inp[i]* dpercent)) + .5);
		}
	}

	public static void calc_env_el(int ndp, long[] inp, long[] eline, int percent)
	{
		// A single constant width: the mean absolute input over the range after leading zeros,
		// times percent/10000. Example: 100, -200 and 300 at percent 1000 give 600*0.1/3 = 20.
		if (percent == 0) return;

		int first = 0;
		while (first < ndp)
		{
			if (inp[first] != 0) break;
			first++;
		}

		if (first >= ndp) return;

		int start = first;
		double dpercent = percent / 10000.0;
		long long_sum = 0;
		long value;

		// sum of the absolute values

		for (int i = start; i < ndp; i++)
		{
			if ((value = inp[i]) > 0) long_sum += value;
			else long_sum -= value;
		}
		double env_val = long_sum * dpercent;

		if (ndp != start) env_val /= (ndp - start);

		long_sum = (long) (env_val + .5);

		// INT envelope spacings, make non-varying over time.

		for (int i = start; i < ndp; i++) eline[i] = long_sum;
	}

	public static void calc_standard_deviation(int beg, int end, long[] data, long[] eline, int ncyc, int percent, int nMinFac)
	{
		long v;

		// skip leading zero data
		int i,j;
		for (; beg < end; beg++) if (data[beg] != 0) break;

		// Needs ncyc of at least 3 and more than 3 bars after the leading zeros. The deviation of
		// bars j-ncyc..j-1 is written at j-1, so the first output is at beg+ncyc-1.
		if (beg+3 >= end) return;
		if (ncyc < 3) return;

		for (j = beg + ncyc; j <= end; j++)
		{
			long lsum = 0;
			for (i = j - ncyc; i < j;  i++)
			{
				lsum += data[i];
			}

			double mean = ((double)lsum) / ncyc;

			double d;
			  double dsum = 0;
			for (i = j - ncyc; i < j;  i++)
			{
			   d = data[i] - mean;
			   dsum += d * d;
			}

			// nMinFac picks the divisor: 0 for population and 1 for sample deviation. percent 100
			// means one deviation. Example: 2,4,6 with nMinFac 0 give sqrt(8/3) ≈ 1.63, which
			// rounds to 2.
			v = (long) ((Math.sqrt(dsum / (ncyc-nMinFac)) * (percent / 100.0)) + .5);
			eline[j-1] = v;
		}
	}
	public static void calc_standard_deviation(int beg, int end, long[] data, long[] eline, int ncyc, int percent  )
	{
		// Population deviation, with nMinFac 0.
		calc_standard_deviation(beg, end, data, eline, ncyc, percent, 0);
	}

	/**
	 * Same rolling deviation with double input; calcHistoricVolatility uses it for scaled log
	 * returns.
	 */
	public static void calc_standard_deviation(int beg, int end, double[] data, long[] eline, int ncyc, int percent, int nMinFac)
	{
		long v;

		// skip leading zero data
		int i,j;
		for (; beg < end; beg++) if (data[beg] != 0) break;

		if (beg+3 >= end) return;
		if (ncyc < 3) return;

		for (j = beg + ncyc; j <= end; j++)
		{
			double lsum = 0;
			for (i = j - ncyc; i < j;  i++)
			{
				lsum += data[i];
			}

			double mean = lsum / ncyc;

			double d;
			  double dsum = 0;
			for (i = j - ncyc; i < j;  i++)
			{
			   d = data[i] - mean;
			   dsum += d * d;
			}

			v = (long) ((Math.sqrt(dsum / (ncyc-nMinFac)) * (percent / 100.0)) + .5);
			eline[j-1] = v;
		}
	}

	/**
	 * Rolling mean absolute deviation with the same window and placement rules as
	 * calc_standard_deviation. Example: 2,4,6 give (2+0+2)/3 ≈ 1.33, which rounds to 1.
	 */
	public static void calc_mean_deviation(int beg, int end, long[] data, long[] eline, int ncyc, int percent)
	{
		long v;

		// skip leading zero data
		int i,j;
		for (; beg < end; beg++) if (data[beg] != 0) break;

		if (beg+3 >= end) return;
		if (ncyc < 3) return;

		for (j = beg + ncyc; j <= end; j++)
		{
			long lsum = 0;
			for (i = j - ncyc; i < j;  i++)
			{
				lsum += data[i];
			}

			double mean = ((double)lsum) / ncyc;

			double d;
			  double dsum = 0;
			for (i = j - ncyc; i < j;  i++)
			{
			   d = data[i] - mean;
			   if (d < 0) d *= -1;
			   dsum += d;
			}

			v = (long) ((dsum / ncyc) * (percent / 100.0) + .5);
			eline[j-1] = v;
		}
	}

	public static void calc_env_ar(int ndp, long[] inp, long[] eline, int rng, int percent)
	{
		long ave_rng;
		double tmp_value = 0;

		if (rng <= 0) return;

		int beg = 0;
		// Skipping stops once fewer than rng+1 bars remain, so beg may rest on a zero.
		while (beg + rng < ndp)    /* skip leading zeros */
		{
			if (inp[beg] != 0) break;
			beg++;
		}

		if (beg + rng >= ndp)
		{
			for (int i = beg; i < ndp; i++) eline[i] = 0;
			return;
		}

		int i, rminus = (rng - 1);
		double p = (percent / 100.0); /* to adjust setting by percent */

		// initialize sum prior to 1st rng for mav calculation
		for (i = ndp-1; i > ndp-rng; i--) tmp_value += Math.abs(inp[i] - inp[i-1]);

		/* calculate range moving average */
		for (; i > beg+1; i--)
		{
			tmp_value += Math.abs(inp[i] - inp[i-1]);
			// eline[i+rminus] gets the mean of the rng changes ending at that bar, rounded and
			// then scaled by percent/100. Example: rng 2 with changes 2 and 3 gives (2.5+.5)*p, so
			// 6 at percent 200.
			ave_rng = (long) ((tmp_value / rng + .5) * p);
			tmp_value -= Math.abs(inp[i+rminus] - inp[i+rminus-1]);
			eline[i+rminus] = ave_rng;
		}

		// Bars up to beg+rng are cleared, including any the backward loop did not reach.
		for (i = 0; i < beg+rng+1; i++) eline[i] = 0; /* zero date up to first good value */
	}

	public static void setupEnvelopes(long[] top, long[] bot, long[] env, long[] inp, int ndp)
	{
		int i;
		for (i = 0; i < ndp; i++) if (inp[i] != 0) break;
		for (; i < ndp; i++)
		{
			// Bars where the input is zero leave top and bot as they were.
			if (inp[i] != 0)
			{
				top[i] = inp[i] + env[i];
				bot[i] = inp[i] - env[i];
			}
		}
	}

	public static void calcAveRangeChannel(int beg, int end, int arcCyc, int arcFactor,
			long[] hi, long[] lo, long[] PARC, long[] NARC, long[] Mid)
	{
		// Rolling mean of bar ranges, with a reversed high/low counting as 0, scaled by
		// arcFactor/100 and placed above and below Mid. Example: arcCyc 3 with ranges 4,5,6 at
		// factor 200 gives 10, so PARC = Mid+10. Bars before beg+arcCyc-1 are not written.
		if (beg >= end || arcCyc <= 0) return;

		long sum = 0;

		int  nminus = arcCyc - 1;
		int i;
		for (i = beg; i < beg+nminus; i++) sum += barRange(hi[i], lo[i]);

		double p = (arcFactor / 100.0); /* to adjust setting by percent */

		long ln=0;
		for (; i < end; i++)
		{
			sum += barRange(hi[i], lo[i]);

			ln = (long) ((((double) sum / arcCyc) * p) + .5);

			sum -= barRange(hi[i-nminus], lo[i-nminus]);

			PARC[i] = Mid[i] + ln;
			NARC[i] = Mid[i] - ln;
		}
	}

	public static long barRange(long h, long l)
	{
		long returnInt;

		if (h > l) returnInt = h - l; else returnInt = 0;

		return returnInt;
	}

	public static void calcLineAdd(int beg, int end, long[] line1, long[] line2, long[] ladd)
	{
		int i;
		// Bars are zeroed until both lines are non-zero on the same bar; after that every bar is
		// summed.
		for (i = beg; i < end; i++) if (line1[i] == 0  || line2[i] == 0) ladd[i] = 0; else break;
		for (; i < end; i++)
		{
			long val = line1[i] + line2[i];
			if (val > Double.MAX_VALUE) val = Integer.MAX_VALUE;
			ladd[i] = val;
		}
	}

	public static void do_calc_CORR_X_N(int cyc, int offset, int nmax, long volume[], long data[], double corr[])
	{
		// cyc and offset must both lie strictly between 0 and nmax, or corr is left untouched.
		if ((cyc <=0) || (cyc >= nmax)) return;
		if ((offset <= 0 || offset >= nmax)) return;

		double[] obv = new double[nmax];
		double[] av_obv = new double[nmax];
		double[] cl = new double[nmax];
		double[] av_cl = new double[nmax];

		for (int i=0; i<nmax; i++) cl[i] = data[i];

		// OBV compares each close with the one offset bars back. Both OBV and close are then
		// reduced to deviations from their own cyc-bar moving averages.
		calc_SAM_obv(nmax, data, volume, obv, offset);
		calc_SAM_Mav(0, nmax, cyc, obv, av_obv);
		calc_SAM_Mav(0, nmax, cyc, cl , av_cl);

		for (int i=cyc; i<nmax; i++)
		{
			corr[i] = 0;
			double sum_cl = 0;
			double sum_obv = 0;
			double sum_obv_cl = 0;

			for (int j=i-cyc; j<i; j++)
			{
				sum_obv_cl += (obv[j] - av_obv[j]) * (cl[j] - av_cl[j]);
				sum_obv += (obv[j] - av_obv[j]) * (obv[j] - av_obv[j]);
				sum_cl += (cl[j] - av_cl[j]) * (cl[j] - av_cl[j]);
			}

			// r is the cross-product sum over the two squared-deviation sums for the cyc bars
			// before i, so it lies in [-1, 1]. Storing 1 - r maps moves in step to 0 and opposite
			// moves to 2.
			corr[i] = 1.0 - sum_obv_cl / ( Math.sqrt(sum_obv) * Math.sqrt(sum_cl) );
		}
	}

	public static void do_calc_SAM( int nmax, long[] volume, long[] data, long[] dataOut) {
		double[] cc25_1 = new double[nmax];
		double[] cc25_2 = new double[nmax];
		double[] cc25_3 = new double[nmax];
		double[] cc25_4 = new double[nmax];
		double[] cc25_5 = new double[nmax];
		double[] cc50_1 = new double[nmax];
		double[] cc50_2 = new double[nmax];
		double[] cc50_3 = new double[nmax];
		double[] cc50_4 = new double[nmax];
		double[] cc50_5 = new double[nmax];

		double[] obv = new double[nmax];
		double[] ls_obv25 = new double[nmax];
		double[] ls_obv50 = new double[nmax];
		double[] av_obv = new double[nmax];

		// Ten correlation series, with windows 25 and 50 at offsets 1 to 5.
		do_calc_CORR_X_N(25, 1, nmax, volume, data, cc25_1);
		do_calc_CORR_X_N(25, 2, nmax, volume, data, cc25_2);
		do_calc_CORR_X_N(25, 3, nmax, volume, data, cc25_3);
		do_calc_CORR_X_N(25, 4, nmax, volume, data, cc25_4);
		do_calc_CORR_X_N(25, 5, nmax, volume, data, cc25_5);
		do_calc_CORR_X_N(50, 1, nmax, volume, data, cc50_1);
		do_calc_CORR_X_N(50, 2, nmax, volume, data, cc50_2);
		do_calc_CORR_X_N(50, 3, nmax, volume, data, cc50_3);
		do_calc_CORR_X_N(50, 4, nmax, volume, data, cc50_4);
		do_calc_CORR_X_N(50, 5, nmax, volume, data, cc50_5);

		calc_SAM_obv(nmax, data, volume, obv, 1);

		calc_SAM_Mav(0, nmax, 25, obv, av_obv);
		// ls_obv25[i] is the least-squares line's value at bar i, fitted to the 25-bar OBV average
		// over bars i-25..i.
		for (int i=25; i<nmax; i++) ls_obv25[i] = least_square(av_obv, 25, i);

		// av_obv is reused. The 25-bar averages have already been used up by ls_obv25, so this
		// overwrite must come after that loop.
		calc_SAM_Mav(0, nmax, 50, obv, av_obv);
		for (int i=50; i<nmax; i++) ls_obv50[i] = least_square(av_obv, 50, i);

		int i = 0;
		// The 50-bar series are undefined before bar 50. Starting the main loop there also keeps
		// i-1 valid.
		for (; i< 50 && i<dataOut.length; i++) dataOut[i] = 0;

		for (; i<nmax; i++) {
			double d1 = cc25_1[i];
			double d2 = cc50_1[i];
			double d3 = cc25_1[i] + cc25_2[i] + cc25_3[i] + cc25_4[i] + cc25_5[i];
			d3 = d3 / 5.0;
			double d4 = cc50_1[i] + cc50_2[i] + cc50_3[i] + cc50_4[i] + cc50_5[i];
			d4 = d4 / 5.0;

			// When the fitted 25-bar OBV level falls from the previous bar, both 25-bar
			// correlation terms drop out; the 50-bar terms follow the same rule below.
			if (ls_obv25[i] < ls_obv25[i-1]) { d3 = 0; d1 = 0; }
			if (ls_obv50[i] < ls_obv50[i-1]) { d4 = 0; d2 = 0; }

			// The mean of the four terms is scaled by 10000 and truncated.
			double d = (d1 + d2 + d3 + d4) / 4.0;
			d = d * 10000.0;
			dataOut[i] = (long) d;
		}

	}

	public static void calc_SAM_obv(int nMax, long data[], long vo[], double obv[], int offset) {
		long vol = 0;
		long worig;

		int i=0;
		// The first offset slots have no earlier close to compare with and get 0.
		for (; i<offset && i<nMax; i++) obv[i] = 0;

		for (; i<nMax; i++) {
			worig = data[i-offset];
			// Volume is added when the close is above the one offset bars back and subtracted when
			// below; an equal close carries the total. Example with offset 1, closes 10,11,11,9
			// and volumes 5,6,7,8: 0,6,6,-2.
			if (data[i] > worig)
				vol += vo[i];
			else if (data[i] < worig)
				vol -= vo[i];
			obv[i] = vol;
		}
	}

	public static void calc_SAM_Mav(int beg, int end, int ncyc, double[] dataIn, double[] dataOut) {
		if (beg >= end || ncyc < 1) return;
		if (ncyc == 1) {
			for (int i =  beg; i < end; i++) dataOut[i] = dataIn[i];
			return;
		}

		double sum = 0,et;
		int nminus = ncyc - 1;
		int i=0;
		// Unlike calc_Mav_double, the first ncyc slots from index 0 are cleared before any leading
		// zeros are skipped.
		for (; i < ncyc && i < end; i++) dataOut[i] = 0;

		while (beg < end) {
			dataOut[beg] = 0;
			if (dataIn[beg] != 0) break;
			beg++;
		}
		if (beg+nminus >= end)  return;

		for (i = beg; i < beg+nminus; i++) {
			dataOut[i] = 0;   //no average for the first few days
			sum += dataIn[i];
		}

		for (; i < end; i++) {
			sum += dataIn[i];
			et = sum/ncyc;
			dataOut[i] = et;
			sum -= dataIn[i-nminus];
		}
	}

	/**
	 * Ordinary least-squares fit y = A + B*x over x = idx-cyc..idx (cyc+1 points); returns the
	 * fitted value at idx. idx-cyc must not be negative. Example: data 1,2,4 with idx 2 and cyc 2
	 * give B = 3/2 = 1.5 and A ≈ 0.833, so 3.833.
	 */
	public static double least_square(double[] data, int cyc, int idx) {
		double sum_x2 = 0, sum_x = 0, sum_y = 0, sum_xy = 0;
		double y;
		int ncnt = 0;
		int x, x1, x2;

		x1 = idx-cyc;
		x2 = idx;

		for (int i = x1; i <= x2; i++) {
			y=data[i];
			ncnt++;
			x = i;
			sum_x += x;
			sum_y += y;
			sum_xy += x * y;
			sum_x2 += (double) x * x;
		}

		double ave_x, ave_y;
		if (ncnt != 0) {
			ave_x = sum_x / ncnt;
			ave_y = sum_y / ncnt;
		} else { ave_x = 0; ave_y = 0; }

		double d1 = sum_xy - ave_x * sum_y;
		double d2 = sum_x2 - ave_x * sum_x;
		double A, B;
		if (d2 != 0) {
			B = d1/d2;
			A = ave_y - B * ave_x;
		} else { A = 0; B = 0; }
		y = A + B * idx;

		return y;
	}

	public static void calculatePercentDifference(long[] inputArray1, long[] inputArray2, double[] outputArray, int beginIndex, int endIndex) {

		long difference;
		int outIndex = 0;

		// The range is clamped to both input lengths.
		endIndex = Math.min( endIndex, inputArray1.length );
		endIndex = Math.min( endIndex, inputArray2.length );

		for (int i=beginIndex;   i<endIndex;  i++ ) {

			difference = inputArray1[i] - inputArray2[i];
			if ( inputArray2[i] != 0 )  {
				// Stores a fraction, (a-b)/b, not a percent. Output starts at index 0 whatever
				// beginIndex is. A zero divisor leaves that slot as it was, but outIndex still
				// advances so positions stay aligned.
				outputArray[outIndex] = (double) difference / inputArray2[i];
			}
			outIndex++;

		}

	}

	public static void generateBomarBands(int smoothType, int numberOfDataPoints, long[] inputValues1, int cycle1,
			long[] inputValues2, int cycle2 , long [] upperBand , long [] lowerBand, int numSortedDays,
			float observationPercentage, float upperFactor, float lowerFactor, BarCollection barList) {

		long [] mav1 = new long[inputValues1.length];
		long [] mav2 = new long[inputValues2.length];

		genCalcMAV(smoothType, 0, inputValues1.length, cycle1, inputValues1, mav1, barList );
		genCalcMAV(smoothType, 0, inputValues2.length, cycle2, inputValues2, mav2, barList );

		// index to access the highest and lowest % values from
		int lowerObservationIndex = Math.round(numSortedDays * observationPercentage);
		// Mirror index from the top of the sorted window. Example: 100 sorted days at 0.05 give
		// indexes 5 and 94.
		int upperObservationIndex = numSortedDays - 1 - lowerObservationIndex;

		//start at where the cycle2 band is calculatable
		//stop at where there are no more data points
		for (int i=numSortedDays + cycle2 - 1; i<numberOfDataPoints; i++) {
			// A fresh array each bar, because sorting reorders in place and slots with a zero
			// divisor must read as 0 rather than a value from the previous bar.
			double percentDiffValues[] = new double[numSortedDays];
			int endIndex = i + 1;  //exclusive
			int startIndex = i - numSortedDays + 1;//inclusive
			// The values are (mav2 - input)/input, so a positive value means the input sits below
			// its average.
			calculatePercentDifference(mav2, inputValues2, percentDiffValues, startIndex, endIndex);
			Arrays.sort(percentDiffValues);
			double lowerObservationValue = percentDiffValues[lowerObservationIndex];
			double upperObservationValue = percentDiffValues[upperObservationIndex];

			if ( upperObservationValue < 0 ) {
				upperObservationValue = 0;
			}

			if ( lowerObservationValue > 0 ) {
				lowerObservationValue = 0;
			}

			// The cross-over is deliberate: the high-side value, for an input below its average,
			// widens the lower band, and the low-side value widens the upper band. The clamps
			// above keep each factor on its own side of zero.
			long lowerBandInt = (long) ( mav1[i] - Math.abs( mav1[i] * ( upperObservationValue * lowerFactor) ));
			long upperBandInt = (long) ( mav1[i] + Math.abs( mav1[i] * ( lowerObservationValue * upperFactor) ));

			lowerBand[i] = lowerBandInt;
			upperBand[i] = upperBandInt;
		}

	}
	public static void calcMFI(int smoothType, int numberOfDataPoints, long[] highs, long[] lows, long[] lasts,
							   long[] vol, int numberOfCycles, long[] moneyFlowIndex, BarCollection barList) {
		long[]typicalPrice = new long[numberOfDataPoints];
		for ( int i=0;i<numberOfDataPoints;i++) {
			long total = highs[i] + lows[i] + lasts[i];
			// Integer typical price, truncated: 10+11+12 gives 11.
			typicalPrice[i] = total / 3;
		}
		long[] moneyFlow = new long[numberOfDataPoints];
		for ( int i=0;i<numberOfDataPoints;i++) {
			moneyFlow[i] = typicalPrice[i] * vol[i];
			if ( moneyFlow[i] < 0 ) {
				// A negative product is logged as a possible overrun and is still used below.
				logger.error( "error possible overrun. moneyFlow[i]:" + moneyFlow[i] );
			}
		}

		// for up day - add positive money flow
		// for down day - add negative money flow
		// once more than numberOfCycles bars are summed, calc money flow ratio per bar
		final int scale = 10;
		long positiveSumLong = 0;
		long negativeSumLong = 0;
		double [] moneyFlowRatio = new double[numberOfDataPoints];
		for (int i=1; i<numberOfDataPoints;i++) {
			// A typical price equal to the previous bar's counts as negative flow.
			if (typicalPrice[i] > typicalPrice[i-1]) {
                positiveSumLong+=moneyFlow[i];
			}
            else {
                negativeSumLong+=moneyFlow[i];
			}
			// The ratio is computed only once i exceeds numberOfCycles and both sums are positive;
			// other slots are left untouched. The sums then cover bars i-numberOfCycles..i.
			if ((i - numberOfCycles>0) && 
				(positiveSumLong > 0) && 
				(negativeSumLong > 0)) {

                double myRatio = ( (double) positiveSumLong / negativeSumLong );
                moneyFlowRatio[i] = myRatio;
                // MFI is 100 - 100/(1+ratio), scaled by 100. Example: a ratio of 3 gives 75, so
                // 7500.
                moneyFlowIndex[i] = (long) ( (100 - ( 100/(1+moneyFlowRatio[i]) ) ) * 100);
				if ( moneyFlowIndex[i] > 10000 ) {
					StringOut.println("error MFI moneyFlowIndex[i]:" + moneyFlowIndex[i] + " moneyFlowRatio[i]:" + moneyFlowRatio[i]);
				}
			}
			if ( (i - numberOfCycles>0) ) {
				// subtract out old values
				if (typicalPrice[i-numberOfCycles] > typicalPrice[i-numberOfCycles-1]) {
					positiveSumLong-=moneyFlow[i-numberOfCycles];
				}
				else {
					negativeSumLong-=moneyFlow[i-numberOfCycles];
				}
			}
		}
	}
}
