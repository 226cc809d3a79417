/*
 * Stores a theme name, an x/y range as min/max ints and a date range. The two HistoryDate objects
 * are created once and never replaced: setDateFrom and setDateTo change them in place, the getters
 * return them live, and getYearFrom and getYearTo read their years.
 */
package ixmetec.chronicbrowser;

/**
 * Klasse um ein Theme zu speichern.
 * 
 *
 */
public class Theme {
	private String themeName = "";
	private int ixmin;
	private int ixmax;
	private int iymin;
	private int iymax;
	
	
	/**
	 * Final in practice: no method assigns a new object, so any reference from getDateFrom stays
	 * valid after setDateFrom.
	 */
	private HistoryDate dateFrom = new HistoryDate();
	private HistoryDate dateTo = new HistoryDate();
	
	
	public int getYearFrom() {
		return dateFrom.getYear();
	}

	public int getYearTo() {
		return dateTo.getYear();
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public int getIxmax() {
		return ixmax;
	}

	public void setIxmax(int ixmax) {
		this.ixmax = ixmax;
	}

	public int getIxmin() {
		return ixmin;
	}

	public void setIxmin(int ixmin) {
		this.ixmin = ixmin;
	}

	public int getIymin() {
		return iymin;
	}

	public void setIymin(int iymin) {
		this.iymin = iymin;
	}

	public int getIymax() {
		return iymax;
	}

	public void setIymax(int iymax) {
		this.iymax = iymax;
	}

	public HistoryDate getDateTo() {
		return dateTo;
	}

	public HistoryDate getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(int year, int month, int day) {
		this.dateFrom.setDate(year, month, day);
	}

	public void setDateTo(int year, int month, int day) {
		this.dateTo.setDate(year, month, day);
	}

}
