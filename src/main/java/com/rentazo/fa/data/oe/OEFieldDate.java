/*
 * Stores a calendar date as one packed 32-bit integer in the inherited data bytes and reads its
 * year, month and day back out with bit masks. Every write goes through setDate(int,int,int),
 * which the Date-based constructors and setDate(Date) reach after splitting a Date with NCalendar.
 * The getters decode byteToInt(data) on each call. The comparison methods order two such fields by
 * year, then month, then day, and getDate and getDisplayString rebuild a Date for display.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.NCalendar;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class OEFieldDate extends OEField {

	private static final long serialVersionUID = 7990438014607919757L;
	/**
	 * Year sits in bits 0-11, month in bits 12-15 and day in bits 16-31. setDate uses the same
	 * values as literals, so the masks and those literals must stay in step.
	 */
	private static int YEAR_MASK = 4095; // 0000 0000 0000 0000 0000 1111 1111 1111
	private static int MONTH_MASK = 61440; // 0000 0000 0000 0000 1111 0000 0000 0000
	private static int DAY_MASK = -65536; // 1111 1111 1111 1111 0000 0000 0000 0000

	protected OEFieldDate() {
	}

	public OEFieldDate(OEField field) {
		super(field);
	}

	public OEFieldDate(Date date) {

		super(13);
		setDate(date);
	}

	public OEFieldDate(int fieldID, Date date) {

		super(fieldID);
		setDate(date);
	}

	public OEFieldDate(int year, int month, int day) {

		super(13);
		setDate(year, month, day);
	}

	public OEFieldDate(int fieldID, byte[] data) {

		super(fieldID, data);
	}

	public OEFieldDate(int fieldID, ByteBuffer data, int dataLen) {

		super(fieldID, data, dataLen);
	}

	public void setDate(int year, int month, int day) {

		int num;
		// Example: 2021-03-15 packs as 15<<16 + 3<<12 + 2021 = 983040 + 12288 + 2021 = 997349. The
		// masks stop a month above 15 or a year above 4095 from spilling into other bits, so year
		// 4096 is stored as 0 and month 16 as 0.
		num = day << 16;
		num = num + ((month << 12) & 61440);
		num = num + (year & 4095);
		data = int4byte(num);
	}

	public void setDate(Date date) {

		NCalendar cal = new NCalendar();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1; // Java starts counting months
		// at 0 in CAL
		int day = cal.get(Calendar.DAY_OF_MONTH);
		setDate(year, month, day);
	}

	public Date getDate() {

		// Subtracting 1 from getMonth() undoes the +1 added in setDate(Date), handing the month
		// back in the form setDate read from NCalendar.
		return new NCalendar(getYear(), getMonth() - 1, getDay()).getTime();
	}

	public int getYear() {

		int dataDate = byteToInt(data);
		// Each getter decodes the stored bytes afresh, so it reflects the latest setDate without
		// any cached copy.
		return dataDate & YEAR_MASK;
	}

	public int getMonth() {

		int dataDate = byteToInt(data);
		return (dataDate & MONTH_MASK) >> 12;

	}

	public int getDay() {

		int dataDate = byteToInt(data);
		// The shift is arithmetic, so the mask only clears the low 16 bits before it; for the
		// 997349 example this yields 15.
		return (dataDate & DAY_MASK) >> 16;
	}

	@Override
	public String getDisplayString() {

		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT); // short
		// date format
		return df.format(getDate());
	}

	@Override
	public boolean isLessThan(Comparable<Object> inSortable) {

		// Compares year first, then month, then day. A null argument or one that is not an
		// OEFieldDate throws inside the try, and the method returns false. So for such input all
		// five comparison methods answer false rather than throwing.
		boolean bIsLessThan = false;
		try {
			int myYear = this.getYear();
			int myMonth = this.getMonth();
			int myDay = this.getDay();
			int inYear = ((OEFieldDate) inSortable).getYear();
			int inMonth = ((OEFieldDate) inSortable).getMonth();
			int inDay = ((OEFieldDate) inSortable).getDay();

			if (myYear < inYear) {
				bIsLessThan = true;
			} else if (myYear == inYear && myMonth < inMonth) {
				bIsLessThan = true;
			} else if (myYear == inYear && myMonth == inMonth && myDay < inDay) {
				bIsLessThan = true;
			}
		} catch (NullPointerException npe) {
		} catch (ClassCastException cce) {
		}

		return bIsLessThan;
	}

	@Override
	public boolean isGreaterThan(Comparable<Object> inSortable) {

		boolean bIsGTThan = false;
		try {
			int myYear = this.getYear();
			int myMonth = this.getMonth();
			int myDay = this.getDay();
			int inYear = ((OEFieldDate) inSortable).getYear();
			int inMonth = ((OEFieldDate) inSortable).getMonth();
			int inDay = ((OEFieldDate) inSortable).getDay();

			if (myYear > inYear) {
				bIsGTThan = true;
			} else if (myYear == inYear && myMonth > inMonth) {
				bIsGTThan = true;
			} else if (myYear == inYear && myMonth == inMonth && myDay > inDay) {
				bIsGTThan = true;
			}
		} catch (NullPointerException npe) {
		} catch (ClassCastException cce) {
		}

		return bIsGTThan;
	}

	@Override
	public boolean isLessThanOrEqualTo(Comparable<Object> inSortable) {

		boolean bIsLTEqualThan = false;
		try {
			int myYear = this.getYear();
			int myMonth = this.getMonth();
			int myDay = this.getDay();
			int inYear = ((OEFieldDate) inSortable).getYear();
			int inMonth = ((OEFieldDate) inSortable).getMonth();
			int inDay = ((OEFieldDate) inSortable).getDay();

			if (myYear < inYear) {
				bIsLTEqualThan = true;
			} else if (myYear == inYear && myMonth < inMonth) {
				bIsLTEqualThan = true;
			} else if (myYear == inYear && myMonth == inMonth && myDay <= inDay) {
				bIsLTEqualThan = true;
			}
		} catch (NullPointerException npe) {
		} catch (ClassCastException cce) {
		}

		return bIsLTEqualThan;
	}

	@Override
	public boolean isGreaterThanOrEqualTo(Comparable<Object> inSortable) {

		boolean bIsGTThan = false;
		try {
			int myYear = this.getYear();
			int myMonth = this.getMonth();
			int myDay = this.getDay();
			int inYear = ((OEFieldDate) inSortable).getYear();
			int inMonth = ((OEFieldDate) inSortable).getMonth();
			int inDay = ((OEFieldDate) inSortable).getDay();

			if (myYear > inYear) {
				bIsGTThan = true;
			} else if (myYear == inYear && myMonth > inMonth) {
				bIsGTThan = true;
			} else if (myYear == inYear && myMonth == inMonth && myDay >= inDay) {
				bIsGTThan = true;
			}
		} catch (NullPointerException npe) {
		} catch (ClassCastException cce) {
		}

		return bIsGTThan;
	}

	@Override
	public boolean isEqualTo(Comparable<Object> inSortable) {

		boolean bIsEqualTo = false;
		try {
			int myYear = this.getYear();
			int myMonth = this.getMonth();
			int myDay = this.getDay();
			int inYear = ((OEFieldDate) inSortable).getYear();
			int inMonth = ((OEFieldDate) inSortable).getMonth();
			int inDay = ((OEFieldDate) inSortable).getDay();

			// All three parts must match; any difference in year, month or day leaves the result
			// false.
			if (myYear == inYear && myMonth == inMonth && myDay == inDay) {
				bIsEqualTo = true;
			}
		} catch (NullPointerException npe) {
		} catch (ClassCastException cce) {
		}

		return bIsEqualTo;
	}

	@Override
	public String toString() {

		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());
		// Field id and the short, locale-dependent date follow whatever text the superclass
		// produced.
		buf.append("field id : " + getID() + "\t");
		buf.append("data : " + getDisplayString() + "\n");

		return buf.toString();
	}
}
