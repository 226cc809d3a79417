/*
 * A dated history event carrying a title, text, group, map position, wiki id and URL, image name
 * and timeline layout, used by map and timeline code through the interfaces it implements.
 * Ordering through compareTo and the isLess/isGreater helpers looks only at eventDate. equals and
 * hashCode use wikiId, title and eventDate, so two events on the same date compare as 0 yet can be
 * unequal. copy duplicates another event field by field and builds fresh position, date and layout
 * objects, so the copy and its source share no mutable parts.
 */
package ixmetec.chronicbrowser.model;

import java.io.Serializable;
import java.util.Objects;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.timelinearranger.TimelineLayout;
import ixmetec.chronicbrowser.worldmap.MapPoint;

public class Event implements Comparable<Event>, Serializable,MapEntity,TimelineEntity,EventBinarySearchable,
		HistoryEntityWithWikiUrl{

	static final long serialVersionUID = 1;
	private String title ="";
	private String phase="";
	private String sEventText="";
	private String groupName="";
	private int precision=1;

	private HistoryDate eventDate= new HistoryDate(0, 0, 0);

	/**
	 * -1 is the default before the timeline arranger assigns a row.
	 */
	private int displayRow=-1;
	private HistoryEntityType historyEntityType=HistoryEntityType.EVENT;

	private TimelineLayout timelineLayout = new TimelineLayout();
	private MapPoint position= new MapPoint();

	private float flat;
	private float flong;
	String sLocationPrecision="";
	boolean showPictureOnMap=false;

	/**
	 * Null until set, and then both isRealEvent and isOverview return false.
	 */
	private EventType eventType;

	private String wikiId="";
	private String wikiUrl="";
	private String category="";
	private String image="";
	private long rowid;
	private int displayed=1;
	private int pointToRow=-1;
	private boolean clickable=true;

	// Workaround only for JUnit-Tests
	public static Event setDateOnlyForTests(HistoryDate januaryFirstYear0) {
		Event e = new Event();
		e.setEventDate(januaryFirstYear0);
		return e;
	}


	public EventType getEventType() {
		return eventType;
	}


	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}


	public Event() {

	}

	@Override
	public String toString() {
		return "Event [title=" + title + ", phase=" + phase +
				", historyGroup=" + groupName +
				", precision=" + precision +
				", position=" + position +
				", flat=" + flat + ", flong=" + flong +
				", sLocationPrecision=" + sLocationPrecision +
				", bShowPictureonMap=" + showPictureOnMap +
				", eventDate=" + eventDate +
				", sWikiid=" + wikiId +
				", sCategory=" + category + ", eventType=" + eventType +
				", image=" + image +
				", rowid=" + rowid + ", iDisplayed=" + displayed +
				", displayRow=" + displayRow +
				", iPointtoRow=" + pointToRow + ", clickable=" + clickable + "]";
	}

	@Override
	public void copy(HistoryEntity he) {
		// Throws ClassCastException if the entity is not an Event.
		copy((Event)he);
	}

	@Override
	public HistoryDate getDate() {
		return eventDate;
	}

	public boolean isRealEvent() {
		return  eventType==EventType.REALEVENT;
	}

	public boolean isOverview() {
		return eventType==EventType.OVERVIEW;
	}


	public int getYear() {
		return eventDate.getYear();
	}


	public int getMonth() {
		return eventDate.getMonth();
	}


	public int getDay() {
		return eventDate.getDay();
	}


	public int getDayId() {
		return eventDate.getDayId();
	}


	public float getYearsinDecimal() {
		return eventDate.getYearsindecimal();
	}
	public boolean isShowPictureOnMap() {
		return showPictureOnMap;
	}

	public void setShowPictureOnMap(boolean showPictureOnMap) {
		this.showPictureOnMap = showPictureOnMap;
	}

	@Override
	public HistoryDate getEventDate() {
		return eventDate;
	}

	private void setEventDate(HistoryDate eventDate) {
		this.eventDate = eventDate;
	}

	public MapPoint getPosition() {
		return position;
	}

	public void setPosition(MapPoint position) {
		this.position = position;
	}

	/**
	 * Copies every field. The date is rebuilt from year, month and day only, and the position from
	 * its X and Y. The layout is cloned, so later changes to the source's layout do not reach this
	 * event.
	 */
	public void copy(Event other) {
		title=other.title;
		sEventText=other.sEventText;
		groupName=other.groupName;
		precision=other.precision;
		historyEntityType = other.getHistoryEntityType();
		
		position = new MapPoint(other.getPosition().getX(),other.getPosition().getY());
		flat=other.flat;
		flong=other.flong;
		sLocationPrecision=other.sLocationPrecision;
		eventDate=new HistoryDate(other.getEventDate().getYear(),other.getEventDate().getMonth(),other.getEventDate().getDay());
		wikiId=other.wikiId;
		wikiUrl=other.wikiUrl;
		phase=other.phase;
		category=other.category;
		eventType =other.eventType;
		image=other.image;
		rowid=other.rowid;
		displayed=other.displayed;
		displayRow =other.displayRow;
		pointToRow=other.pointToRow;
		clickable=other.clickable;
		showPictureOnMap=other.showPictureOnMap;
		timelineLayout = other.getTimelineLayout().clone();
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
	public int getPrecision() {
		return precision;
	}
	public void setPrecision(int precision) {
		this.precision = precision;
	}
	public String getPhase() {
		return phase;
	}
	public void setPhase(String phase) {
		this.phase = phase;
	}

	public void setCategory(String category) {
		this.category=category;
	}


	@Override
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String group) {
		this.groupName= group;
	}


	public int getDisplayed() {
		return displayed;
	}


	public void setDisplayed(int displayed) {
		this.displayed = displayed;
	}
	public void setImage(String image) {this.image=image;}

	@Override
	public int getDisplayRow() {
		return displayRow;
	}

	@Override
	public void setDisplayRow(int displayRow) {
		this.displayRow =displayRow;
	}

	public long getRowid() {
		return rowid;
	}


	public void setRowid(long rowid) {
		this.rowid = rowid;
	}


	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Needs the same date and the same wikiId, and ignores the title, unlike equals.
	 */
	public  boolean isEqual(Event other) {
		return compareTo(other) == 0 && other.getWikiId().equals(this.getWikiId()) ;
	}

	/**
	 * Checks date equality first, then greater-than, and returns -1 otherwise. Two events on the
	 * same date give 0 whatever their titles.
	 */
	@Override
	public int compareTo(Event other) {
		if(eventDate.isEqual(other.getEventDate()))
			return 0;
		else if (eventDate.isGreaterThen(other.getEventDate())) {
			return 1;
		} else {
			return -1;
		}
	}


	public boolean isLessThen(Event other) {
		return compareTo(other) < 0;
	}


	public boolean isGreaterThen(Event other) {
		return compareTo(other) > 0;
	}

	@Override
	public String getWikiId() {
		return wikiId;
	}

	@Override
	public void setWikiId(String sWikiid) {
		this.wikiId = sWikiid;
	}

	/**
	 * compareTo may be evaluated twice; the result equals compareTo(other) <= 0.
	 */
	public boolean isLessEqualThen(Event other) {
		return compareTo(other)<0 || compareTo(other)==0;
	}


	public boolean isGreaterEqualThen(Event other) {
		return compareTo(other)>0 || compareTo(other)==0 ;
	}

	@Override
	public String getImageName() {
		return image;
	}

	@Override
	public boolean isClickable() {
		return clickable;
	}
	public void setClickable(boolean clickable) {
		this.clickable=clickable;
	}

	@Override
	public TimelineLayout getTimelineLayout() {
		return this.timelineLayout;
	}

	@Override
	public void setTimelineLayout(TimelineLayout lay) {
		this.timelineLayout=lay;
	}

	@Override
	public HistoryEntityType getHistoryEntityType() {
		return historyEntityType;
	}

	/**
	 * An event counts as located unless its position's Y is exactly -1.
	 */
	public boolean hasLocation() {
		return getPosition().getY() != -1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Event event = (Event) o;
		return  wikiId.equals(event.wikiId) &&
				title.equals(event.title) &&
				eventDate.equals(event.eventDate);
	}

	@Override
	public int hashCode() {
		return Objects.hash( wikiId, title, eventDate);
	}
	@Override
	public MapPosition getMapPosition() {
		// X and Y are cast to int, which truncates toward zero, so 12.7 becomes 12. A new object
		// is built on each call, so changing it does not move the event.
		return new MapPosition((int)this.getPosition().getX(), (int)this.getPosition().getY(), null);
	}

	@Override
	public void setMapPosition(MapPosition pos) {
		// Changes the existing MapPoint in place, so anyone holding the object from getPosition
		// sees the new coordinates.
		this.position.set(pos.getCenterX(), pos.getCenterY());
	}

	@Override
	public String getWikiUrl() {
		return wikiUrl;
	}

	@Override
	public void setWikiUrl(String sWikiUrl) {
		this.wikiUrl = sWikiUrl;
	}
}
