/*
 * Holds one dated entry: a year, month, day, title and direction code, plus a size value. The
 * constructor sets the first five, and the getters and setters read and change each of them
 * afterwards.
 */
package ixmetec.chronicbrowser;

public class HistoryMessage {

    String sTitle;
    /**
     * The constructor never sets this field, so every instance starts at 20 until setsSize is
     * called.
     */
    int sSize = 20;
    int iYear = 0;
    int iMonth = 0;
    int iDay = 0;
    /**
     * The default 3 is always overwritten, because the only constructor assigns iDirection.
     */
    int iDirection = 3;

    public String getsTitle() {
        return sTitle;
    }

    public void setsTitle(String sTitle) {
        this.sTitle = sTitle;
    }

    public int getsSize() {
        return sSize;
    }

    public void setsSize(int sSize) {
        this.sSize = sSize;
    }

    public int getiYear() {
        return iYear;
    }

    public HistoryMessage(int aiYear, int aiMonth, int aiDay,
                          String asTitle, int aiDirection) {
        iYear = aiYear;
        iMonth = aiMonth;
        iDay = aiDay;
        sTitle = asTitle;
        iDirection = aiDirection;
    }

    public void setiYear(int iYear) {
        this.iYear = iYear;
    }

    public int getiMonth() {
        return iMonth;
    }

    public void setiMonth(int iMonth) {
        this.iMonth = iMonth;
    }

    public int getiDirection() {
        return iDirection;
    }

    public void setiDirection(int iDirection) {
        this.iDirection = iDirection;
    }

    public int getiDay() {
        return iDay;
    }

    public void setiDay(int iDay) {
        this.iDay = iDay;
    }

}
