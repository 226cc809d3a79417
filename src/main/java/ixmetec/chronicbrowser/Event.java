/*
 * Holds one timeline entry: its texts, grouping, map coordinates, display state and a HistoryDate.
 * Ordering is defined only by that date: compareTo asks the date for equality and then for
 * "greater". Every comparison helper below is derived from compareTo. copy duplicates another
 * event's data into this one, except the label position. The class is Serializable, so whole
 * instances can be written to and read from object streams.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;

public class Event implements Comparable<Event>, Serializable{
	/**
	 * Fixed at 1; ObjectInputStream rejects a stream whose stored serialVersionUID differs, so
	 * changing this value makes previously serialized events unreadable.
	 */
	static final long serialVersionUID = 1;
	String sEventTitle="";
	String sEventText="";
	String sGroup="";
	String sVisualGroup="";
	int iPrecision=1;
	/**
	 * Despite the i prefix, both positions are floats and start at 0.
	 */
	float iEventPosX=0;
	float iEventPosY=0;
	float flat;
	float flong;
	String sLocationPrecision="";
	boolean bShowPictureonMap = false;
	/**
	 * Public and defaulting to 10; it is copied by copy and has its own getter and setter.
	 */
	public float fAbstandinJahre_Darstellung = 10;
	
	/**
	 * Starts as HistoryDate(0, 0, 0), so getYear, getMonth, getDay, getDayId and getYearsinDecimal
	 * work on a fresh event without a null check.
	 */
	private HistoryDate eventDate = new HistoryDate(0, 0, 0);
	String sWikiid="";
	String sPhase="";
	String sCategory="";
	/**
	 * Only compared against EventType values by isRealEvent and isOverview; the default is 0.
	 */
	private int iType=0;
	String sImage="";
	long rowid;
	
	int iDisplayed=1;
	/**
	 * Starts at -1 until setiDisplayRow is called; copy transfers it unchanged.
	 */
	private int iDisplayRow=-1;
	int iPointtoRow=-1;
	boolean bclickable=true;
	
	LabelPosition labelposition=new LabelPosition();
	
	@Override
	public String toString() {
		return "Event [sEventTitle=" + sEventTitle + ", sEventText="
				+ sEventText + ", sGroup=" + sGroup + ", sVisualGroup="
				+ sVisualGroup + ", iPrecision=" + iPrecision + ", iEventPosX="
				+ iEventPosX + ", iEventPosY=" + iEventPosY + ", flat=" + flat
				+ ", flong=" + flong + ", sLocationPrecision="
				+ sLocationPrecision + ", bShowPictureonMap="
				+ bShowPictureonMap + ", fAbstandinJahre_Darstellung="
				+ fAbstandinJahre_Darstellung + ", eventDate=" + eventDate
				+ ", sWikiid=" + sWikiid + ", sPhase=" + sPhase
				+ ", sCategory=" + sCategory + ", iType=" + iType
				+ ", sImage=" + sImage + ", rowid=" + rowid + ", iDisplayed="
				+ iDisplayed + ", iDisplayRow=" + iDisplayRow
				+ ", iPointtoRow=" + iPointtoRow + ", bclickable=" + bclickable
				+ ", labelposition=" + labelposition + "]";
	}
	
	
	/**
	 * True only when iType equals the value of EventType.REALEVENT; isOverview applies the same
	 * test to EventType.OVERVIEW.
	 */
	public boolean isRealEvent(){
		return iType == EventType.REALEVENT.getValue();
	}
	
	public boolean isOverview(){
		return iType == EventType.OVERVIEW.getValue();
	}
	
	/**
	 * return year of an event
	 * @return the year of the event date
	 */
	public int getYear(){
		return eventDate.getYear();
	}
	/**
	 * return month of an event
	 * @return the month of the event date
	 */
	public int getMonth(){
		return eventDate.getMonth();
	}
	
	/**
	 * return day of an event
	 * @return the day of the event date
	 */
	public int getDay(){
		return eventDate.getDay();
	}
	/**
	 * return the day id of an event
	 * @return the day id of the event date
	 */
	public int getDayId(){
		return eventDate.getDayId();
	}
	
	public float getYearsinDecimal() {
		return eventDate.getYearsindecimal();
	}

	public boolean isbShowPictureonMap() {
		return bShowPictureonMap;
	}

	public void setbShowPictureonMap(boolean bShowPictureonMap) {
		this.bShowPictureonMap = bShowPictureonMap;
	}



	public float getfAbstandinJahre_Darstellung() {
		return fAbstandinJahre_Darstellung;
	}

	public void setfAbstandinJahre_Darstellung(float fAbstandinJahre_Darstellung) {
		this.fAbstandinJahre_Darstellung = fAbstandinJahre_Darstellung;
	}

	/**
	 * @return the eventDate
	 */
	public HistoryDate getEventDate() {
		return eventDate;
	}


	/**
	 * Copy an event (the label position is not copied)
	 * @param etocopy event to copy from
	 */
	public void copy(Event etocopy){
		this.sEventTitle=etocopy.sEventTitle;
		this.sEventText=etocopy.sEventText;
		this.sGroup=etocopy.sGroup;
		this.sVisualGroup=etocopy.sVisualGroup;
		this.iPrecision=etocopy.iPrecision;
		this.iEventPosX=etocopy.iEventPosX;
		this.iEventPosY=etocopy.iEventPosY;
		this.flat=etocopy.flat;
		this.flong=etocopy.flong;
		this.sLocationPrecision=etocopy.sLocationPrecision;
		this.fAbstandinJahre_Darstellung=etocopy.fAbstandinJahre_Darstellung;
		// A new HistoryDate is built from the source's year, month and day, so the two events
		// never share one date object. Only those three values are passed to the new date.
		this.eventDate = new HistoryDate(etocopy.getEventDate().getYear(),etocopy.getEventDate().getMonth(),etocopy.getEventDate().getDay());
		this.sWikiid=etocopy.sWikiid;
		this.sPhase=etocopy.sPhase;
		this.sCategory=etocopy.sCategory;
		this.iType=etocopy.iType;
		this.sImage=etocopy.sImage;
		this.rowid=etocopy.rowid;
		this.iDisplayed=etocopy.iDisplayed;
		this.iDisplayRow=etocopy.iDisplayRow;
		this.iPointtoRow=etocopy.iPointtoRow;
		this.bclickable=etocopy.bclickable;
		this.bShowPictureonMap=etocopy.bShowPictureonMap;
	}
	
	
	
	public float getiEventPosX() {
		return iEventPosX;
	}

	public void setiEventPosX(float iEventPosX) {
		this.iEventPosX = iEventPosX;
	}

	public float getiEventPosY() {
		return iEventPosY;
	}

	public void setiEventPosY(float iEventPosY) {
		this.iEventPosY = iEventPosY;
	}

	public String getsLocationPrecision() {
		return sLocationPrecision;
	}

	public void setsLocationPrecision(String sLocationPrecision) {
		this.sLocationPrecision = sLocationPrecision;
	}

	public float getFlat() {
		return flat;
	}

	public void setFlat(float flat) {
		this.flat = flat;
	}

	public float getFlong() {
		return flong;
	}

	public void setFlong(float flong) {
		this.flong = flong;
	}

	public int getiPrecision() {
		return iPrecision;
	}

	public void setiPrecision(int iPrecision) {
		this.iPrecision = iPrecision;
	}

	public String getsVisualGroup() {
		return sVisualGroup;
	}

	public void setsVisualGroup(String sVisualGroup) {
		this.sVisualGroup = sVisualGroup;
	}

	public boolean isBclickable() {
		return bclickable;
	}

	public void setBclickable(boolean bclickable) {
		this.bclickable = bclickable;
	}

	public int getiPointtoRow() {
		return iPointtoRow;
	}

	public void setiPointtoRow(int iPointtoRow) {
		this.iPointtoRow = iPointtoRow;
	}

	
	public String getsGroup() {
		return sGroup;
	}

	public void setsGroup(String sGroup) {
		this.sGroup = sGroup;
	}

	public String getsCategory() {
		return sCategory;
	}

	public void setsCategory(String sCategory) {
		this.sCategory = sCategory;
	}

	public String getsPhase() {
		return sPhase;
	}

	public void setsPhase(String sPhase) {
		this.sPhase = sPhase;
	}

	public int getiDisplayed() {
		return iDisplayed;
	}

	public void setiDisplayed(int iDisplayed) {
		this.iDisplayed = iDisplayed;
	}

	public int getiType() {
		return iType;
	}

	public void setiType(int iType) {
		this.iType = iType;
	}

	public String getsWikiid() {
		return sWikiid;
	}

	public void setsWikiid(String sWikiid) {
		this.sWikiid = sWikiid;
	}

	public int getiDisplayRow() {
		return iDisplayRow;
	}

	public void setiDisplayRow(int iDisplayRow) {
		this.iDisplayRow = iDisplayRow;
	}

	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

	public String getsEventTitle() {
		return sEventTitle;
	}

	public void setsEventTitle(String sEventTitle) {
		this.sEventTitle = sEventTitle;
	}

	public String getsEventText() {
		return sEventText;
	}

	public void setsEventText(String sEventText) {
		this.sEventText = sEventText;
	}

	public String getsImage() {
		return sImage;
	}

	public void setsImage(String sImage) {
		this.sImage = sImage;
	}

	
	public LabelPosition getLabelposition() {
		return labelposition;
	}

	/**
	 * Stores the given object itself, so later changes by the caller show up in this event.
	 */
	public void setLabelposition(LabelPosition labelposition) {
		this.labelposition = labelposition;
	}

	/**
	 * Yields only -1, 0 or 1. Example: this event dated 1500 and the other 1600 are not equal and
	 * 1500 is not greater, so the result is -1. Two different events on the same date compare as
	 * 0, so a sorted set ordered by this method keeps only one of them.
	 */
	@Override
	public int compareTo(Event anotherEvent) {
		return this.eventDate.isEqual(anotherEvent.getEventDate()) ? 0 : 
			this.eventDate.isGreaterThen(anotherEvent.getEventDate()) ? 1 : -1;
	}
	
	public boolean isLessThen(Event o){
		return this.compareTo(o) < 0;
	}
	
	public boolean isGreaterThen(Event o){
		return this.compareTo(o) > 0;
	}
	
	public boolean isEqual(Event o){
		return this.compareTo(o) == 0;
	}
	
	/**
	 * Calls compareTo up to twice; the result equals compareTo(o) <= 0. isGreaterEqualThen below
	 * mirrors this with > 0.
	 */
	public boolean isLessEqualThen(Event o){
		return this.compareTo(o) < 0 || this.compareTo(o) == 0;
	}
	
	public boolean isGreaterEqualThen(Event o){
		return this.compareTo(o) > 0 || this.compareTo(o) == 0;
	}
}
