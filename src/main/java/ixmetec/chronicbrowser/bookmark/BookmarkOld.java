/*
 * Holds one bookmark as a set of string fields, read and written through getters and setters.
 * Bookmarks are ordered chronologically by month plus twelve times year. compare and compareTo
 * give the same ordering, so the class works both as its own Comparator and with natural-order
 * sorting. A non-numeric month or year counts as 0, and any exception during comparison yields 0,
 * meaning equal.
 */
package ixmetec.chronicbrowser.bookmark;

import java.util.Comparator;

public class BookmarkOld implements Comparator<BookmarkOld>, Comparable<BookmarkOld>  {
    /**
     * Every field starts as an empty string, so getters return "" rather than null until a setter
     * stores something else.
     */
    private String month = "", section = "", name = "", wikiId = "", date = "", type = "";
    private String textType = "", textPos = "", mapPosX = "", mapPosY = "", scale = "";
    private String year = "", timelinePosY = "";

    /**
     * Integer.parseInt throws NumberFormatException for null, empty, non-digit or out-of-range
     * text, so all of these report false.
     */
    private static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    public String getTimelinePosY() {
        return timelinePosY;
    }

    public void setTimelinePosY(String timelinePosY) {
        this.timelinePosY = timelinePosY;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getMapPosX() {
        return mapPosX;
    }

    public void setMapPosX(String mapPosX) {
        this.mapPosX = mapPosX;
    }

    public String getMapPosY() {
        return mapPosY;
    }

    public void setMapPosY(String mapPosY) {
        this.mapPosY = mapPosY;
    }

    public String getTextType() {
        return textType;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public String getTextPos() {
        return textPos;
    }

    public void setTextPos(String textPos) {
        this.textPos = textPos;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWikiId() {
        return wikiId;
    }

    public void setWikiId(String wikiId) {
        this.wikiId = wikiId;
    }

    /**
     * Months are not checked against 1 to 12, so month "12" of 1990 (23892) ties with month "0" of
     * 1991 (23892). A null argument throws inside the try and yields 0. Years above 178956970
     * overflow int when multiplied by 12.
     */
    @Override
    public int compare(BookmarkOld object1, BookmarkOld object2) {
        int result = 0;
        try {
            String s1 = object1.getMonth();
            String s2 = object2.getMonth();

            String s3 = object1.getYear();
            String s4 = object2.getYear();

            // Example: year "1990", month "3" gives 1990*12 + 3 = 23883. As in compareTo, a
            // non-numeric value counts as 0.
            int i1 = (isInteger(s1) ? Integer.valueOf(s1) : 0) + (isInteger(s3) ? Integer.valueOf(s3) : 0)*12;
            int i2 = (isInteger(s2) ? Integer.valueOf(s2) : 0) + (isInteger(s4) ? Integer.valueOf(s4) : 0)*12;

            // Only -1, 0 or 1 is returned.
            if (i1 != i2)
                result = (i1 < i2) ? -1 : 1;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Compares this bookmark with obj using the same month-plus-twelve-times-year key as compare.
     * A null obj throws inside the try and gives 0.
     */
    public int compareTo(BookmarkOld obj) {
        int result = 0;
        try {
            String s1 = getMonth();
            String s2 = obj.getMonth();

            String s3 = getYear();
            String s4 = obj.getYear();

            // As in compare, a non-numeric month or year counts as 0. So month "" in 1990 (23880)
            // sorts before month "1" in 1990 (23881).
            if(!isInteger(s1))
                s1 = "0";

            if(!isInteger(s2))
                s2 = "0";

            if(!isInteger(s3))
                s3 = "0";

            if(!isInteger(s4))
                s4 = "0";



            // After the substitutions above every string parses, so valueOf cannot throw
            // NumberFormatException here.
            int i1 = Integer.valueOf(s1) + Integer.valueOf(s3)*12;
            int i2 = Integer.valueOf(s2) + Integer.valueOf(s4)*12;

            if (i1 != i2)
                result = (i1 < i2) ? -1 : 1;
        } catch (Exception e) {
        }
        return result;
    }

}
