package ixmetec.chronicbrowser.timeline;

import ixmetec.chronicbrowser.model.TimelineEntity;

/**
 * The type Displayed object.
 */
public class DisplayedObject {

    // Die Koordinaten der rechteckigen Fläche
    private int X1 = 0;
    /**
     * The box corners as the drawer passes them: X values already have the visible canvas start
     * subtracted. No ordering between X1 and X2, or between Y1 and Y2, is enforced here.
     */
    private int Y1 = 0;
    private int X2 = 0;
    private int Y2 = 0;

	private HistoryEntityType historyEntityType;    // Der Typ von Eintrag

    public HistoryEntityType getHistoryEntityType() {
		return historyEntityType;
	}

    /**
     * Instantiates a new Displayed object.
     *
     * @param historyEntityType
     *            the history entity type
     * @param x1
     *            the x 1
     * @param y1
     *            the y 1
     * @param x2
     *            the x 2
     * @param y2
     *            the y 2
     * @param dataObject
     *            the object that is drawn inside this box.
     */
    public DisplayedObject(HistoryEntityType historyEntityType, int x1, int y1, int x2, int y2, TimelineEntity dataObject) {
        super();
        this.historyEntityType = historyEntityType;
        setX1(x1);
        setY1(y1);
        setX2(x2);
        setY2(y2);
        // dataObject is stored without a check. getsWikiID and getsTitle dereference it, so a null
        // entity makes them throw NullPointerException.
        this.timelineEntity = dataObject;
    }

	/**
	 * Every new object starts as clickable, until setBclickable(false) is called.
	 */
	private boolean bclickable = true;

	public boolean isBclickable() {
		return bclickable;
	}
	// Ist dieses Daten-Objekt zum Anklicken freigegeben?
	public void setBclickable(boolean bclickable) {
		this.bclickable = bclickable;
	}

    private TimelineEntity timelineEntity; // Der Eintrag, der auf dieser Fläche gezeichnet ist.

    /**
     * Gets data object.
     *
     * @return the data object
     */
    public TimelineEntity getTimelineEntity() {
        return timelineEntity;
    }

    /**
     * Gets s wiki id.
     *
     * @return A string with the wikiId
     */
    public String getsWikiID() {
    	// This delegates to the entity on every call, so the value always matches the current
    	// entity state.
    	return timelineEntity.getWikiId();
    }

    /**
     * Gets s title.
     *
     * @return the s title
     */
    public String getsTitle() {
    	return timelineEntity.getTitle();
    }

    /**
     * Gets x 1.
     *
     * @return the x 1
     */
    public int getX1() {
		return X1;
	}

    /**
     * Sets x 1.
     *
     * @param x1
     *            the x 1
     */
    public void setX1(int x1) {
		X1 = x1;
	}

    /**
     * Gets y 1.
     *
     * @return the y 1
     */
    public int getY1() {
		return Y1;
	}

    /**
     * Sets y 1.
     *
     * @param y1
     *            the y 1
     */
    public void setY1(int y1) {
		Y1 = y1;
	}

    /**
     * Gets x 2.
     *
     * @return the x 2
     */
    public int getX2() {
		return X2;
	}

    /**
     * Sets x 2.
     *
     * @param x2
     *            the x 2
     */
    public void setX2(int x2) {
		X2 = x2;
	}

    /**
     * Gets y 2.
     *
     * @return the y 2
     */
    public int getY2() {
		return Y2;
	}

    /**
     * Sets y 2.
     *
     * @param y2
     *            the y 2
     */
    public void setY2(int y2) {
		Y2 = y2;
	}
}
