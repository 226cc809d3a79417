/*
 * Represents a possibly partial historical date, where a day or month of 0 means unspecified and a
 * negative year means BC. It also holds a derived dayid and a decimal year, and comparison,
 * equality and hashing all use dayid. dayid counts 365 ids per year plus the day of year read from
 * a GregorianCalendar, with month and day 0 treated as 1. Arithmetic goes through add, which
 * applies a Calendar field offset and rebuilds every field from the calendar; year steps then
 * clear month and day.
 */
package ixmetec.chronicbrowser.historydate;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class HistoryDate  implements Comparable<HistoryDate>,
		Serializable, Comparator<HistoryDate>, HasDate {

	public static final int INFINITE_YEAR = 2100;
	public static final int MAPDEFS_MARKED_AS_INFINITE_YEAR = 2015;
	public static int REAL_WORLD_CURRENT_YEAR = 2024;
	

	private static final long serialVersionUID = 1L;
	static final long correctur = -719530;
	
	private int day;
	private int month;
	private int year;

	/**
	 * Ordering key computed by getDayid, for example 1 for 1 Jan of year 1 AD.
	 */
	private int dayid;
	/**
	 * Decimal year derived from dayid by getYearsinDecimal.
	 */
	private float yearsindecimal;

	public HistoryDate() {
		setDate(0, 0, 0);
	}

	public HistoryDate(final HistoryDate hd) {
		int day = hd.getDay();
		int month = hd.getMonth();
		int year = hd.getYear();

		this.day = day;
		this.month = month;
		this.year = year;
		dayid = getDayid(year, month, day);
		this.yearsindecimal = getYearsinDecimal(dayid);
	}

	/**
	 * Clamps day to 0..31 and month to 0..12 but leaves the year unbounded. The setDate methods do
	 * no clamping.
	 */
	public HistoryDate(int year, int month, int day) {

		if (day < 0) {
			day = 0;
		}
		if (day > 31) {
			day = 31;
		}
		if (month < 0) {
			month = 0;
		}
		if (month > 12) {
			month = 12;
		}

		this.day = day;
		this.month = month;
		this.year = year;
		dayid = getDayid(year, month, day);
		this.yearsindecimal = getYearsinDecimal(dayid);
	}
	
	
	/**
	 * Gets a Date object from a year, month, day representation. This method is more expressive than the 
	 * constructor with the same parameters.
	 * @param year
	 * @param month
	 * @param day
	 * @return HistoryDate
	 */
	public static HistoryDate from(final int year, final int month, final int day) {
		return new HistoryDate(year, month, day);
	}

	/**
	 * Reverses getDayid: the quotient by 365 gives the year, plus 1 because AD ids start at year
	 * 1, and the remainder gives the day of year. Example: 366 gives i = 1, j = 1, so 1 Jan of
	 * year 2, and getDayid(2, 1, 1) = 365 + 1 = 366 again.
	 */
	public static HistoryDate getHistoryDateFromDayId(final int dayid) {
		final int i = dayid / 365;
		int j = dayid % 365;

		if (dayid < 0) {
			// Java's % keeps the sign of a negative id, so a negative remainder is turned into the
			// matching positive day of year.
			j = 365 - (-j);
		}
		
		Calendar calendar = Calendar.getInstance();

		if (dayid < 0) {
			calendar.set(Calendar.ERA, GregorianCalendar.BC);
		}
		
		calendar.set(Calendar.YEAR, Math.abs(i) + 1);
		calendar.set(Calendar.DAY_OF_YEAR, j);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
					
		int era = calendar.get(Calendar.ERA);
		// ERA 0 is GregorianCalendar.BC, which is stored here as a negative year.
		if (era == 0) {
			year = -year;
		}		
		return new HistoryDate(year, month, day);
	}

	/**
	 * AD gives 365 * (year - 1) + day of year and BC gives -365 * year + day of year. Example: 1
	 * Jan 1 BC gives -365 + 1 = -364, just below the 1 for 1 Jan 1 AD. Every year spans 365 ids
	 * whether or not it is a leap year.
	 */
	private static int getDayid(final int year, int month, int day) {

		if (month == 0) {
			month = 1;
		}
		if (day == 0){
			day =1;
		}
		final GregorianCalendar gc = getGregCal(year, month, day);

		final int begin = 365;
		
		if (gc.get(Calendar.ERA) == 0) {
			return (begin) * (gc.get(Calendar.YEAR) * -1)
					+ gc.get(Calendar.DAY_OF_YEAR);
		} else {
			return (begin) * (gc.get(Calendar.YEAR) - 1)
					+ gc.get(Calendar.DAY_OF_YEAR);
		}
	}

	/**
	 * Konstruktor, wobei über year das Jahr definiert wird
	 * 
	 * @param year
	 */
	public HistoryDate(final int year) {
		day = 1;
		month = 1;
		this.year = year;

		dayid = getDayid(year, 1, 1);
		this.yearsindecimal = getYearsinDecimal(dayid);
	}
	
	

	/**
	 * Starts from a calendar at the current time and sets only the date fields. Calendar months
	 * count from 0, hence month - 1, and a negative year is stored as a positive year in the BC
	 * era.
	 */
	public static GregorianCalendar getGregCal(int year, int month, int day) {
		GregorianCalendar result;
		result = new GregorianCalendar();

		if (month > 0) {
			result.set(Calendar.MONTH, month - 1);
		} else {
			result.set(Calendar.MONTH, month);
		}

		result.set(Calendar.DAY_OF_MONTH, day);
		if (year < 0) {
			result.set(Calendar.YEAR, -year
					);
			result.set(Calendar.ERA, GregorianCalendar.BC);
		} else {
			result.set(Calendar.YEAR, year
					);
			result.set(Calendar.ERA, GregorianCalendar.AD);
		}
		return result;
	}

	/**
	 * Turns a decimal year back into a dayid. Example: 2000.0 gives 2001 * 365 - 730 + 1 = 729636,
	 * which getHistoryDateFromDayId turns into 1 Jan 2000, and getYearsinDecimal(729636) gives
	 * 2000.0 again.
	 */
	public static HistoryDate getDate(final float decimalyear) {

		final int dayid = (int) ((decimalyear + 1) * 365);

		return getHistoryDateFromDayId(dayid - 730 + 1);
	}

	/**
	 * Sentinel year far beyond any real date, used as an upper bound. min() is the matching lower
	 * bound.
	 */
	public static HistoryDate max() {
		return HistoryDate.from(999999, 1, 1);
	}

	public static HistoryDate min() {
		return HistoryDate.from(-999999, 1, 1);
	}

	/**
	 * Returns a copy and never either argument itself. On a tie the copy is of date2.
	 */
	public static HistoryDate getTheGreater(final HistoryDate date1,
			final HistoryDate date2) {
		if (date1.isGreaterThen(date2)) {
			return new HistoryDate(date1);
		} else {
			return new HistoryDate(date2);
		}
	}

	/**
	 * On a tie the copy is of date1, since the test is less-or-equal.
	 */
	public static HistoryDate getTheLesser(final HistoryDate date1,
			final HistoryDate date2) {
		if (date1.isLessEqualThen(date2)) {
			return new HistoryDate(date1);
		} else
			return new HistoryDate(date2);
	}

	@Override
	public String toString() {
		return "HistoryDate [day=" + day + ", month=" + month + ", year="
				+ year + "] DayID: " + dayid;
	}

	/**
	 * Recomputes dayid and yearsindecimal, so the comparisons stay consistent with the new fields.
	 */
	public void setDate(final int year, final int month, final int day) {

		this.day = day;
		this.month = month;
		this.year = year;

		this.dayid = getDayid(year, month, day);
		this.yearsindecimal = getYearsinDecimal(dayid);
	}

	public void setDate(final HistoryDate dateofHistory) {

		setDate(dateofHistory.getYear(), dateofHistory.getMonth(),
				dateofHistory.getDay());
	}

	/**
	 * Returns this, so calls can be chained on the same changed object.
	 */
	public HistoryDate addDays(int i) {
		add(Calendar.DAY_OF_MONTH, i);
		return this;
	}

	public void addMonthes(int i) {
		add(Calendar.MONTH, i);
	}

	public int getDay() {
		return day;
	}

	public int getDayId() {
		return dayid;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {

		return year;
	}

	/**
	 * Clears month and day and keys the date to 1 Jan of the year.
	 */
	public void setYear(final int year) {
		this.year = year;
		month = 0;
		day = 0;

		dayid = getDayid(year, 1, 1);
		this.yearsindecimal = getYearsinDecimal(dayid);
	}

	private GregorianCalendar getGregCal() {
		return getGregCal(year, month, day);
	}


	/**
	 * Only dayid is compared, so a bare year 2000 with month and day 0 equals 1 Jan 2000.
	 */
	@Override
	public int compareTo(final HistoryDate another) {
		return dayid < another.dayid ? -1 : dayid == another.dayid ? 0 : 1;
	}

	public boolean isLessThen(final HistoryDate another) {
		return compareTo(another) < 0;
	}

	public boolean isGreaterThen(final HistoryDate another) {
		return compareTo(another) > 0;
	}

	public boolean isEqual(final HistoryDate another) {
		return compareTo(another) == 0;
	}

	@Override
	public boolean equals(Object o) {
		// Matches hashCode, which also returns dayid.
		return !(o == null || !(o instanceof HistoryDate)) && dayid == (((HistoryDate) o).dayid);
	}

	private void setDatefromGreg(final GregorianCalendar gregcal) {

		day = gregcal.get(Calendar.DAY_OF_MONTH);
		month = gregcal.get(Calendar.MONTH) + 1;
		if (gregcal.get(Calendar.ERA) == 0)
			year = gregcal.get(Calendar.YEAR) * -1;
		else {
			year = gregcal.get(Calendar.YEAR);
		}

		this.dayid = getDayid(year, month, day);
		this.yearsindecimal = getYearsinDecimal(dayid);

	}

	/**
	 * Adds a Day to the HistoryDate
	 */
	public void addDay() {
		add(Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * Removes a Day from the HistoryDate
	 */
	public void minusDay() {
		add(Calendar.DAY_OF_MONTH, -1);
	}

	/**
	 * Adds a Month to the HistoryDate
	 */
	public void addMonth() {
		addMonth(1);
	}

	/**
	 * Adds "Offset" Monthes to the HistoryDate
	 * 
	 * @param offset
	 */
	public void addMonth(int offset) {
		add(Calendar.MONTH, offset);
	}

	/**
	 * Removes a Month from the HistoryDate
	 */
	public void minusMonth() {
		add(Calendar.MONTH, -1);
	}

	/**
	 * Adds a Year to the HistoryDate
	 */
	public void addYear() {
		add(Calendar.YEAR, 1);
		remove_month_day();
	}

	/**
	 * Adds "Offset" Years to the HistoryDate
	 */
	public void addYears(int years) {
		add(Calendar.YEAR, years);
		remove_month_day();
	}
	
	/**
	 * Removes "Offset" Years from the HistoryDate
	 */
	public void minusYears(int years) {
		add(Calendar.YEAR, -years);
		remove_month_day();
	}

	/**
	 * Removes a Year from the HistoryDate
	 */
	public void minusYear() {
		add(Calendar.YEAR, -1);
		remove_month_day();
	}

	/**
	 * Adds 10 Years to the HistoryDate
	 */
	public void add10Year() {
		add(Calendar.YEAR, 10);
		remove_month_day();
	}

	/**
	 * Removes 10 Years from the HistoryDate
	 */
	public void minus10Year() {
		add(Calendar.YEAR, -10);
		remove_month_day();
	}

	/**
	 * Adds 100 Years to the HistoryDate
	 */
	public void add100Year() {
		add(Calendar.YEAR, 100);
		remove_month_day();
	}

	public void remove_month_day() {
		month = 0;
		day = 0;
	}

	/**
	 * Removes 100 Years from the HistoryDate
	 */
	public void minus100Year() {
		add(Calendar.YEAR, -100);
		remove_month_day();
	}

	/**
	 * Adds 1000 Years to the HistoryDate
	 */
	public void add1000Year() {
		add(Calendar.YEAR, 1000);
		remove_month_day();
	}

	/**
	 * Removes 1000 Years from the HistoryDate
	 */
	public void minus1000Year() {
		add(Calendar.YEAR, -1000);
		remove_month_day();
	}

	public boolean between(final HistoryDate ad1, final HistoryDate ad2) {
		return isGreaterEqualThen(ad1) && isLessEqualThen(ad2);
	}

	/**
	 * Returns true when taking 1000 years from a date set with year -3000 leaves a year field
	 * above 3000, that is, when the calendar moves BC dates further into the past.
	 */
	private boolean apicorrect() {

		final GregorianCalendar gc = new GregorianCalendar();
		gc.set(-3000, Calendar.FEBRUARY, 11);
		gc.add(Calendar.YEAR, -1000);

		// helps to detect wrong API calendar behaviour for BC years
		if (gc.get(Calendar.YEAR) > 3000) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * A day of 0 becomes day 1 before calendar arithmetic. Afterwards day,
	 * month, year and dayid all come from the calendar, so month and day are set again.
	 */
	public void add(final int type, int i) {

		if (day == 0) {
			day = 1;
		}

		final GregorianCalendar gcal = getGregCal();

		// If that check fails for a BC date, the year offset is negated before it is applied.
		if (gcal.get(Calendar.ERA) == 0 && type == Calendar.YEAR && !apicorrect()) {
			i *= -1;
		}
		gcal.add(type, i);

		setDatefromGreg(gcal);
	}

	/**
	 * Example: dayid 1 gives 1.0, and dayid 729636 gives 729635 / 365 + 1 = 2000.0.
	 */
	protected static float getYearsinDecimal(final int dayid2) {
		return (dayid2 - 1) / 365f + 1;
	}

	public float getYearsindecimal() {
		return yearsindecimal;
	}

	/**
	 * A day of 0 shows the year alone, even if a month is set.
	 */
	public String getDateLabelShort() {
		if (day == 0)
			return "" + year;
			else return day + "." + month + "." + year;
	}

	@Override
	public int compare(final HistoryDate lhs, final HistoryDate rhs) {
		if (lhs.isEqual(rhs))
			return 0;
		if (lhs.isGreaterThen(rhs))
			return 1;
		else
			return -1;
	}

	@Override
	public int hashCode() {
		return dayid;
	}

	public int diffDays(HistoryDate date2) {
		return Math.abs(date2.getDayId() - getDayId());
	} 
	

	/**
	 * Subtracts one year when the two decimal years lie on opposite sides of 0. Example: 0.5 and
	 * -0.5 give 1.0 - 1 = 0.0.
	 */
	public float diffYearsInDecimal(HistoryDate date2) {
		final float year2 = date2.getYearsindecimal();
		final float year1 = getYearsindecimal();

		float result = Math.abs(year2 - year1);

		boolean jump_over_zero = false;
			
		if (year2 < 0 && year1 >= 0){
			jump_over_zero = true;
		}
		else if (year2 >= 0 && year1 < 0){
			jump_over_zero = true;
		}

		if (jump_over_zero) {
			result = result -1.f;		
		}

		return result;

	}

	public boolean isLessEqualThen(final HistoryDate maxDate) {
		return compareTo(maxDate) <=0;
	}

	public boolean isGreaterEqualThen(final HistoryDate minDate) {
		return compareTo(minDate) >=0;
	}

	@Override
	public HistoryDate getDate() {
		return this;
	}

	/**
	 * Integer division cuts toward zero, so YEAR with step 10 turns 1987 into 1980 and -1987 into
	 * -1980. MONTH with step 3 turns month 7 into 6 and month 2 into 0. A step of 0 throws
	 * ArithmeticException, and any other unit throws IllegalArgumentException.
	 */
	public HistoryDate roundedDate(DateStep dateCorrectionStep) {
		int anzahl = dateCorrectionStep.getAnzahl();
		
		
		switch (dateCorrectionStep.getDateUnit()) {
		case YEAR: {
			return HistoryDate.from(( getYear() / anzahl) * anzahl, 1, 1);
		}
		case MONTH:{
			return HistoryDate.from(getYear(), (getMonth() / anzahl) * anzahl, 1);
		}
		default:
			throw new IllegalArgumentException("wrong DateStep !");
		}
		
	}

	/**
	 * YEAR steps also clear month and day through addYears, while MONTH steps keep them.
	 */
	public void add(DateStep dateCorrectionStep) {
		switch (dateCorrectionStep.getDateUnit()) {
		case YEAR: {
			addYears(dateCorrectionStep.getAnzahl());
			break;
		}
		case MONTH:{
			addMonth(dateCorrectionStep.getAnzahl());
			break;
		}
		default:
			throw new IllegalArgumentException("wrong DateStep !");
		}
	
	}
	
	/**
	 * Year 0 counts as AD.
	 */
	public boolean isAd() {
		return year >= 0;
	}
}
