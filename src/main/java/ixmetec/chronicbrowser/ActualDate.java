/*
 * Keeps one shared HistoryDate in a static field behind static getters and setters, so every
 * caller reads and changes the same date object; the two-argument setDate fixes the day at 1.
 */
package ixmetec.chronicbrowser;

import ixmetec.chronicbrowser.historydate.HistoryDate;

public class ActualDate {
    private static HistoryDate historyDate = new HistoryDate(0);

    public String toString(){ return historyDate.toString();}

    public static HistoryDate value(){return historyDate;}

    public static void setDate(int year,int month){historyDate.setDate(year,month,1);}

    public static void setDate(int year,int month,int day){historyDate.setDate(year,month,day);}

    public static int getYear(){ return value().getYear(); }
    public static int getMonth(){ return value().getMonth(); }
    public static int getDay(){ return value().getDay(); }

    public static int getDayId(){ return value().getDayId();}

    public static void setDate(HistoryDate historyDate) {
        // Copies the argument's year, month and day into the held object instead of storing the
        // argument itself.
        ActualDate.historyDate.setDate(historyDate.getYear(),historyDate.getMonth(),historyDate.getDay());
    }

    public static void setYear(int iYear) {
        value().setYear(iYear);
    }
}
