/*
 * Holds app-wide browsing state in static fields: one shared date plus a selected and a current
 * entity. The date field is never reassigned, so every date setter writes into the same
 * HistoryDate instance, and a reference obtained from getDate or getHistoryDate keeps reflecting
 * later changes. getCurrentOrSelected gives the selected entity priority over the current one.
 */
package ixmetec.chronicbrowser.historydate;

import ixmetec.chronicbrowser.model.HistoryEntity;

public class HistoryState {
    private static HistoryEntity selectedObject;

    private static HistoryEntity currentObject;

    /**
     * Shared by all callers; the setters below pass values into this instance rather than
     * replacing it.
     */
    private static HistoryDate historyDate = new HistoryDate(0);

    public static HistoryEntity getSelectedObject() {
        return selectedObject;
    }

    public static void setSelectedObject(HistoryEntity selectedObject) {
        HistoryState.selectedObject = selectedObject;
    }

    public static HistoryEntity getCurrentObject() {
        return currentObject;
    }

    public static void setCurrentObject(HistoryEntity currentObject) {
        HistoryState.currentObject = currentObject;
    }

    public static HistoryDate getHistoryDate() {
        return historyDate;
    }

    public static HistoryDate getDate() {
        return  historyDate;
    }

    public static void setDate(HistoryDate date) {
        // A null date is ignored and the stored date stays as it was.
        if (date==null) return;
        historyDate.setDate(date.getYear(),date.getMonth(),date.getDay());
    }

    public static void setDate(int year,int month) {
        // The day defaults to 1 when only year and month are given.
        historyDate.setDate(year,month,1);
    }

    public static void setDate(int year,int month,int day) {
        historyDate.setDate(year,month,day);
    }

    public static int getYear() {
        return getDate().getYear();
    }

    public static void setYear(int year) {
        getDate().setYear(year);
    }

    public static int getMonth() {
        return getDate().getMonth();
    }

    public static int getDay() {
        return getDate().getDay();
    }

    public static int getDayId() {
        return getDate().getDayId();
    }

    public static void yearBarClicked(HistoryDate newDate)
    {
        // Clearing the selection first makes getCurrentOrSelected fall back to the current object
        // after a year bar click.
        selectedObject=null;
        historyDate.setDate(newDate);
    }

    /**
     * Returns the current object only when nothing is selected; both may be null, in which case
     * null is returned.
     */
    public static HistoryEntity getCurrentOrSelected(){
        HistoryEntity selected = getSelectedObject();
        HistoryEntity current = getCurrentObject();
        if  (selected!=null) {
            return selected;
        }
        else {
            return current;
        }
    }
    /**
     * Although an instance method, it reports the static date, so every instance prints the same
     * text.
     */
    @Override
    public String toString() {
        return historyDate.toString();
    }
}
