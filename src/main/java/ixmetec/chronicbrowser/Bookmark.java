/*
 * Holds one bookmark as string fields and orders bookmarks by date through both compareTo and
 * compare, which reduce year and month to one month count, year times 12 plus month, after any
 * value isInteger rejects has been taken as 0.
 */
package ixmetec.chronicbrowser;

import java.util.Comparator;

public class Bookmark  implements Comparator<Bookmark>, Comparable<Bookmark>{
	/**
	 * Every field, numbers such as year, month, position and scale included, is kept as text and
	 * starts as an empty string.
	 */
	String sName = "";
	String sWikiid = "";
	String sDate = "";
	String sType = "";
	String sTextType = "";
	String sTextPosition = "";
	String sX = "";
	String sY = "";
	String sScale = "";
	String sYear ="";
	String sTimelineYPosition = "";
	String sMonth ="";
	//Typ innerhalb der timeline
	String sSection = "";
	public String getsTimelineYPosition() {
		return sTimelineYPosition;
	}
	public void setsTimelineYPosition(String sTimelineYPosition) {
		this.sTimelineYPosition = sTimelineYPosition;
	}
	public String getsYear() {
		return sYear;
	}
	public void setsYear(String sYear) {
		this.sYear = sYear;
	}
	public String getsMonth() {
		return sMonth;
	}
	public void setsMonth(String sMonth) {
		this.sMonth = sMonth;
	}
	public String getsScale() {
		return sScale;
	}
	public void setsScale(String sScale) {
		this.sScale = sScale;
	}
	public String getsX() {
		return sX;
	}
	public void setsX(String sX) {
		this.sX = sX;
	}
	public String getsY() {
		return sY;
	}
	public void setsY(String sY) {
		this.sY = sY;
	}
	public String getsTextType() {
		return sTextType;
	}
	public void setsTextType(String sTextType) {
		this.sTextType = sTextType;
	}
	public String getsTextPosition() {
		return sTextPosition;
	}
	public void setsTextPosition(String sPosition) {
		this.sTextPosition = sPosition;
	}
	public String getsSection() {
		return sSection;
	}
	public void setsSection(String sSection) {
		this.sSection = sSection;
	}
	public String getsType() {
		return sType;
	}
	public void setsType(String sType) {
		this.sType = sType;
	}
	public String getsDate() {
		return sDate;
	}
	public void setsDate(String sDate) {
		this.sDate = sDate;
	}
	public String getsName() {
		return sName;
	}
	public void setsName(String sName) {
		this.sName = sName;
	}
	public String getsWikiid() {
		return sWikiid;
	}
	public void setsWikiid(String sWikiid) {
		this.sWikiid = sWikiid;
	}
	
	@Override
	public int compareTo(Bookmark another) {
		   
		int iReturn = 0;
		// Any exception in the block, such as one from a null argument, is caught and the method
		// returns 0, ranking the pair as equal.
		try {
		 
		String sMonth1 = getsMonth();
		String sMonth2 = another.getsMonth();
		String sYear1 = getsYear();
		String sYear2 = another.getsYear();
		
		if (!isInteger(sMonth1)){
			sMonth1 = "0";
		}
		if (!isInteger(sMonth2)){
			sMonth2 = "0";
		}
		if (!isInteger(sYear1)){
			sYear1 = "0";
		}
		if (!isInteger(sYear2)){
			sYear2 = "0";
		}
		
		// Year 1617 month 3 gives 19407; the month is not range-checked, so year 1600 month 13
		// equals year 1601 month 1 at 19213, and years above 178956970 overflow the int product.
		int iDate1 = Integer.valueOf(sMonth1) + Integer.valueOf(sYear1) * 12;
		int iDate2 = Integer.valueOf(sMonth2) + Integer.valueOf(sYear2) * 12;
		
		if (iDate1 == iDate2)
			iReturn = 0;
		else if (iDate1 < iDate2 )
			iReturn = -1;
		else
			iReturn = 1;
		
		} catch (Exception e) {
		}
		return iReturn;
	}

	 /**
	  * Integer.parseInt throws NumberFormatException for null as well as for empty or non-numeric
	  * text, so each of these yields false.
	  */
	 public static boolean isInteger(String str) {
		    boolean isInt = false;
		    try
		    {
		        Integer.parseInt(str);
		        isInt = true;
		    }
		    catch(NumberFormatException e) {}
		    return isInt;
		}
	
	/**
	 * As in compareTo, a null, empty or non-numeric year or month counts as 0.
	 */
	@Override
	public int compare(Bookmark b1, Bookmark b2) {
		// A null b1 or b2 throws inside the try and, as in compareTo, yields 0.
		int iReturn = 0;
		 try {
		String sMonth1 = b1.getsMonth();
		String sMonth2 = b2.getsMonth();
		String sYear1 = b1.getsYear();
		String sYear2 = b2.getsYear();
		
		int iDate1 = (isInteger(sMonth1) ? Integer.valueOf(sMonth1) : 0) + (isInteger(sYear1) ? Integer.valueOf(sYear1) : 0) * 12;
		int iDate2 = (isInteger(sMonth2) ? Integer.valueOf(sMonth2) : 0) + (isInteger(sYear2) ? Integer.valueOf(sYear2) : 0) * 12;
		
		if (iDate1 == iDate2)
			iReturn = 0;
		else if (iDate1 < iDate2)
			iReturn = -1;
		else
			iReturn =  1;
		
		} catch (Exception e) {
		}
		return iReturn;
	}
}
