/*
 * Represents a historical date as year, month and day, with negative years for BC. It caches a day
 * number taken from a UTC GregorianCalendar and a fractional year derived from it, and every
 * mutator rebuilds both, so comparisons, which read only the day number, stay in step with the
 * fields. Arithmetic converts the date to a calendar, applies Calendar.add and reads the result
 * back through setDatefromGreg. Month or day 0 means unset: getGregCal maps month 0 to January,
 * and the lenient calendar turns day 0 into the last day of the previous month.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class HistoryDate implements Comparable<HistoryDate>, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The day number is epoch days minus this constant; getHistoryDateFromDayId adds it back.
	 */
	static final long correctur = -719530;

	private int day;
	private int month;
	private int year;
	private int dayid;
	private float yearsindecimal;

	@Override
	public String toString() {
		return "HistoryDate [day=" + day + ", month=" + month + ", year="
				+ year + "] DayID: "+dayid;
	}

	public HistoryDate() {
		setDate(0, 0, 0);
	}
	public static HistoryDate from(int yearvalue, int monthvalue, int dayvalue) {
		return new HistoryDate(yearvalue, monthvalue, dayvalue);
	}

	
	/**
	 * Clamps day to 0..31 and month to 0..12 but leaves the year alone; setDate does no clamping.
	 */
	public HistoryDate(int yearvalue, int monthvalue, int dayvalue) {
		if (dayvalue < 0)
			dayvalue = 0;
		if (dayvalue > 31)
			dayvalue = 31;
		if (monthvalue < 0)
			monthvalue = 0;
		if (monthvalue > 12)
			monthvalue = 12;
		this.day = dayvalue;
		this.month = monthvalue;
		this.year = yearvalue;
		dayid= getDayid(year,month,day);
		yearsindecimal=getYearsinDecimal(dayid);
	}

	public void setDate(int yearvalue, int monthvalue, int dayvalue) {
		this.day = dayvalue;
		this.month = monthvalue;
		this.year = yearvalue;
		this.dayid = getDayid(year, month, day);
		yearsindecimal=getYearsinDecimal(dayid);
	}

	public void setDate(HistoryDate historydate) {
		int iYear = historydate.getYear();
		int iMonth = historydate.getMonth();
		int iDay = historydate.getDay();
		setDate(iYear, iMonth, iDay);
	}

	/**
	 * Resets month and day to 0, so for 1700 the calendar resolves to 31 Dec 1699, and dayid
	 * follows from that.
	 */
	public void setYear(int yearvalue) {
		this.year = yearvalue;
		this.month = 0;
		this.day = 0;
		this.dayid = getDayid(year, month, day);
		yearsindecimal=getYearsinDecimal(dayid);
	}

	public HistoryDate(HistoryDate historyDate) {
		this.day = historyDate.getDay();
		this.month = historyDate.getMonth();
		this.year = historyDate.getYear();
		this.dayid = getDayid(year, getMonth(), getDay());
		yearsindecimal=getYearsinDecimal(dayid);
	}

	/**
	 * Starts at 1 January, so the resulting dayid is one greater than after setYear with the same
	 * year.
	 */
	public HistoryDate(int yearvalue) {
		this.day = 1;
		this.month = 1;
		this.year = yearvalue;
		dayid = getDayid(year, month, day);
		yearsindecimal=getYearsinDecimal(dayid);
	}

	private float getYearsinDecimal(int dayId) {
		return dayId/365f;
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

	private static int getDayid(int iYear, int iMonth, int iDay) {
		GregorianCalendar gc = getGregCal(iYear, iMonth, iDay);
		// The calendar instant is midnight UTC, an exact multiple of 86,400,000 ms, so the
		// division gives whole days since the epoch.
		int dayid = (int) (gc.getTimeInMillis() / 86400000L - correctur);
		return dayid;
	}

	private static int getDayid(GregorianCalendar greg) {
		return (int) (greg.getTimeInMillis() / 86400000L - correctur);
	}

	public static GregorianCalendar getGregCal(int iYear, int iMonth, int iDay) {
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// Month comes in 1-based and is shifted to Calendar's 0-based field; 0 stays 0, which is
		// January.
		if (iMonth > 0)
			gc.set(GregorianCalendar.MONTH, iMonth - 1);
		else
			gc.set(GregorianCalendar.MONTH, iMonth);
		gc.set(GregorianCalendar.DATE, iDay);
		gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
		gc.set(GregorianCalendar.MINUTE, 0);
		gc.set(GregorianCalendar.SECOND, 0);
		gc.set(GregorianCalendar.MILLISECOND, 0);

		// Negative years become their absolute value in ERA 0; year 0 goes to ERA 1, which a
		// lenient calendar treats as 1 BC.
		if (iYear < 0) {
			gc.set(GregorianCalendar.YEAR, -iYear);
			gc.set(GregorianCalendar.ERA, 0);
		} else {
			gc.set(GregorianCalendar.YEAR, iYear);
			gc.set(GregorianCalendar.ERA, 1);
		}
		return gc;
	}

	private GregorianCalendar getGregCal() {
		return getGregCal(year, month, day);
	}

	@Override
	public int compareTo(HistoryDate o) {
		int ireturn;
		if (dayid<o.dayid)
			ireturn= -1;
		else
			if (dayid==o.dayid)
				ireturn= 0;
			else
				ireturn= 1;
				
		return ireturn;
	}

	public boolean isLessThen(HistoryDate o) {
		return compareTo(o) < 0;
	}

	public boolean isGreaterThen(HistoryDate o) {
		return compareTo(o) > 0;
	}

	public boolean isEqual(HistoryDate o) {
		return compareTo(o) == 0;
	}

	public boolean isLessEqualThen(HistoryDate o) {
		return ((compareTo(o) < 0) || (compareTo(o) == 0));
	}

	public boolean isGreaterEqualThen(HistoryDate o) {
		return ((compareTo(o) > 0) || (compareTo(o) == 0));
	}

	/**
	 * Turns Calendar's 0-based month back to 1-based and restores negative years for ERA 0.
	 */
	private void setDatefromGreg(GregorianCalendar greg) {
		day = greg.get(GregorianCalendar.DATE);
		month = greg.get(GregorianCalendar.MONTH);
		month++;
		if (greg.get(GregorianCalendar.ERA) == 0)
			year = greg.get(GregorianCalendar.YEAR) * -1;
		else
			year = greg.get(GregorianCalendar.YEAR);
		dayid = getDayid(greg);
		yearsindecimal=getYearsinDecimal(dayid);
	}

	public void addDay() {
		add(GregorianCalendar.DATE, 1);
	}

	public void minusDay() {
		add(GregorianCalendar.DATE, -1);
	}

	public void addMonth() {
		add(GregorianCalendar.MONTH, 1);
	}

	public void minusMonth() {
		add(GregorianCalendar.MONTH, -1);
	}

	public void addYear() {
		add(GregorianCalendar.YEAR, 1);
	}

	public void minusYear() {
		add(GregorianCalendar.YEAR, -1);
	}

	public void add10Year() {
		add(GregorianCalendar.YEAR, 10);
	}

	public void minus10Year() {
		add(GregorianCalendar.YEAR, -10);
	}

	public void add100Year() {
		add(GregorianCalendar.YEAR, 100);
	}

	public void minus100Year() {
		add(GregorianCalendar.YEAR, -100);
	}

	public void add1000Year() {
		add(GregorianCalendar.YEAR, 1000);
	}

	public void minus1000Year() {
		add(GregorianCalendar.YEAR, -1000);
	}

	// checks whether the calendar counts BC years in the expected direction
	public boolean apicorrect() {
		
		
		GregorianCalendar gc = new GregorianCalendar();
		// Sets a BC year in the default calendar; after subtracting 1000 years, a YEAR above 3000
		// shows that the field counted further into BC.
		gc.set(-3000, 1, 11);
		gc.add(Calendar.YEAR, -1000);
		return ( gc.get(GregorianCalendar.YEAR) > 3000);

	}





	/**
	 * An unset day is raised to 1 first. For BC dates the step is
	 * negated when apicorrect() is false, so the sign of value moves the date the same way as in
	 * AD years.
	 */
	public void add(int field, int value) {
		// Without this, a lenient calendar would resolve day 0 to the previous month's last day
		// before the step is applied.
		if (day==0)
			day=1;
		GregorianCalendar greg = getGregCal();
		if (greg.get(GregorianCalendar.ERA) == 0) {
			
			boolean apicorrect= apicorrect();
			if (!apicorrect)
				value=value*-1;
			
		}
		
		// All fields are read back afterwards, so adding a month to 31 Jan gives the calendar's
		// clamp to the end of February.
		greg.add(field, value);
		setDatefromGreg(greg);

	}
	public float getYearsindecimal() {
		return yearsindecimal;
	}

	/**
	 * Joins day-month-year with hyphens and drops day and month when they are 0. BC years print
	 * without the sign plus a suffix: year -44, month 3, day 15 gives "15-3-44  BC".
	 */
	public String getDateLabelFull(String language) {
		boolean bbeforechristi = false;
		String sYear;
		if (year < 0) {
			sYear = "" + year * -1;
			bbeforechristi = true;
		} else {
			sYear = "" + year;
		}

		String sDatumstring = sYear;
		if (this.month != 0) {
			sDatumstring = this.month + "-" + sDatumstring;

			if (this.day != 0)
				sDatumstring = this.day + "-" + sDatumstring;
		}
		if (bbeforechristi) {
			sDatumstring = sDatumstring + " ";
			if (language.equals("de"))
				sDatumstring = sDatumstring + " v.Chr.";
			else
				sDatumstring = sDatumstring + " BC";
		}

		return sDatumstring;
	}
	/**
	 * Uses day.month.year only when day is set; the year keeps its sign here, so -44 prints as
	 * "-44".
	 */
	public String getDateLabelShort() {
		String sDatum;
		if (day != 0) {
			sDatum = day + "." + month + "." + year;
		} else {
			sDatum = "" + year;
		}
		return sDatum;
	}

	
	/**
	 * Inverse of getDayid: adds correctur back, reads the UTC calendar fields and negates BC
	 * years; the constructor then recomputes dayid.
	 */
	public static HistoryDate getHistoryDateFromDayId(int dayId) {
		long milliseconds = (dayId + correctur) * 86400000L;

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(milliseconds);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		int era = calendar.get(Calendar.ERA);
		if (era == GregorianCalendar.BC) {
			year = year * -1;
		}

		return new HistoryDate(year, month, day);
	}

}
