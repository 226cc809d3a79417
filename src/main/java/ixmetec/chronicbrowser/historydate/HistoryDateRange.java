/*
 * Pairs two HistoryDate bounds, compared by dayid through HistoryDate's compare methods, and
 * offers overlap tests, a proportional overlap factor, the midpoint date and the length in decimal
 * years. The two-date constructor and the setters store the given objects, while the copy
 * constructor and cloneDateRange build new HistoryDate instances. No order is enforced between the
 * bounds, so lenInYears turns negative when dateFrom is after dateTo.
 */
package ixmetec.chronicbrowser.historydate;

import java.io.Serializable;

public class HistoryDateRange implements Serializable, HasDate {

	private HistoryDate dateFrom;
	private HistoryDate dateTo;

	public HistoryDateRange(final HistoryDate dateFrom, final HistoryDate dateTo) {
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
	}
	
	public HistoryDateRange(final HistoryDateRange dateRange) {
		dateFrom = new HistoryDate( dateRange.getDateFrom());
		dateTo = new HistoryDate( dateRange.getDateTo());
	}
	

	/**
	 * Rebuilds the bounds through HistoryDate.from, which clamps day and month the way the
	 * constructor does.
	 */
	public static HistoryDateRange cloneDateRange(final HistoryDateRange dr) {
		final HistoryDate from = dr.getDateFrom();
		final HistoryDate to = dr.getDateTo();
		
		return new HistoryDateRange(HistoryDate.from( from.getYear(), from.getMonth(), from.getDay()),
				HistoryDate.from( to.getYear(), to.getMonth(), to.getDay()));
	}

	public HistoryDate getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(final HistoryDate dateFrom) {
		this.dateFrom = dateFrom;
	}

	public HistoryDate getDateTo() {
		return dateTo;
	}

	public void setDateTo(final HistoryDate dateTo) {
		this.dateTo = dateTo;
	}

	public void setRange(final HistoryDate start, final HistoryDate end) {
		setDateFrom(start);
		setDateTo(end);
	}

	/**
	 * All bounds are inclusive. The range overlaps when its start or end lies inside the other
	 * range, or when either range contains the other. Example: 1900-1950 and 1950-2000 overlap,
	 * because they share 1950.
	 */
	public boolean overlaps(final HistoryDateRange newer) {

		HistoryDate range2From = newer.getDateFrom();
		HistoryDate range2To = newer.getDateTo();

		if ((dateFrom.isGreaterEqualThen(range2From)
				&& dateFrom.isLessEqualThen(range2To))
				|| (dateTo.isLessEqualThen(range2To) && (dateTo
						.isGreaterEqualThen(range2From)))
				|| (dateTo.isGreaterEqualThen(range2To) && dateFrom
						.isLessEqualThen(range2From))
				|| (range2To.isGreaterEqualThen(dateTo) && range2From
						.isLessEqualThen(dateFrom))) {
			return true;
		}

		return false;
	}

	/**
	 * Gibt einen Faktor zurück, der sagt wie stark 2 HistoryDate Ranges
	 * überlappend sind.
	 * 
	 * @param backgroundDR
	 * @return
	 */
	public float overlappingFactor(final HistoryDateRange backgroundDR) {

		HistoryDate from1 = getDateFrom();
		HistoryDate to1 = getDateTo();

		HistoryDate from2 = backgroundDR.getDateFrom();
		HistoryDate to2 = backgroundDR.getDateTo();

		// When either range contains the other, the result is 1.
		if (from1.isLessEqualThen(from2) && to1.isGreaterEqualThen(to2))
			return 1f;
		if (from1.isGreaterEqualThen(from2) && to1.isLessEqualThen(to2))
			return 1f;
		// A partial overlap returns the shared span divided by the background length. Example:
		// this range 1900-1960 against a background of 1950-2000 gives 10 / 50 = 0.2.
		if (from1.isLessEqualThen(from2) && to1.isLessEqualThen(to2) && to1.isGreaterEqualThen(from2))
			return new HistoryDateRange(from2, to1).lenInYears()
					/ backgroundDR.lenInYears();
		if (from1.isLessEqualThen(to2) && to2.isLessEqualThen(to1))
			return new HistoryDateRange(from1, to2).lenInYears()
					/ backgroundDR.lenInYears();
		return 0f;

	}

	public HistoryDate getCenterHistoryDate() {

		final int dayid1 = dateFrom.getDayId();
		final int dayid2 = dateTo.getDayId();
		int result_dayid = dayid1;
		// The half difference uses integer division, so dayids 100 and 111 give 100 + 5 = 105.
		result_dayid += (dayid2 - dayid1) / 2;

		return HistoryDate.getHistoryDateFromDayId(result_dayid);
	}

	public float lenInYears() {
		return dateTo.getYearsindecimal() - dateFrom.getYearsindecimal();
	}

	@Override
	public String toString() {
		return "HistoryDateRange{ " + dateFrom + " , " + dateTo + " }";
	}

	public boolean isLargerThen(final HistoryDateRange another) {
		return  this.lenInYears() > another.lenInYears();
	}

	/**
	 * check whether newer date is in Range
	 * 
	 * @param newer
	 */
	public boolean isDateInRange(final HistoryDate newer) {
		// Both ends are inclusive.
		return getDateFrom().isLessEqualThen(newer) && getDateTo().isGreaterEqualThen(newer);

	}

	/**
	 * For HasDate, a range is placed at its start date.
	 */
	@Override
	public HistoryDate getDate() {
		return dateFrom;
	}

	
}
