/*
 * Describes one history group: its name, the visual group it belongs to, its display position
 * within that visual group and that visual group's own position. compareTo defines the order that
 * HistoryData uses to sort phases by group. getMainVisualGroupName cuts the visual group name at
 * its first underscore.
 */
package ixmetec.chronicbrowser.model;

public class HistoryGroup implements Comparable<HistoryGroup> {

    private String historyGroupName;
    private String visualGroupName;


    private int displayOrder;
    private int visualGroupOrder;

    public HistoryGroup(String historyGroupName,
                        String visualGroupName, int displayOrder,
                        int visualGroupOrder) {
        this.historyGroupName = historyGroupName;
        this.visualGroupName = visualGroupName;

        this.displayOrder = displayOrder;
        this.visualGroupOrder = visualGroupOrder;
    }

    public String getVisualGroupName() {
        return visualGroupName;
    }

    public void setVisualGroupName(String visualGroupName) {
        this.visualGroupName = visualGroupName;
    }

    public String getHistoryGroupName() {
        return historyGroupName;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getVisualGroupOrder() {
        return visualGroupOrder;
    }

    public void setVisualGroupOrder(int visualGroupOrder) {
        this.visualGroupOrder = visualGroupOrder;
    }

    @Override
    public int compareTo(HistoryGroup other) {
        // Compares the visual group order first and the display order second; e.g. (visual 1,
        // display 5) sorts before (visual 2, display 0). It returns 0 only when both orders match,
        // so distinct groups sharing both orders count as equal.
        if (displayOrder == other.displayOrder
                && visualGroupOrder == other.visualGroupOrder) {
            return 0;
        }
        if (visualGroupOrder < other.visualGroupOrder) {
            return -1;
        }
        if (visualGroupOrder > other.visualGroupOrder) {
            return 1;
        }
        if (displayOrder < other.displayOrder) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Liefert den Teil des VisualGroup-Namens vor dem ersten _,
     * oder den ganzen Namen, wenn er kein _ enthält.
     */
    public String getMainVisualGroupName() {
        if (!getVisualGroupName().contains("_")) {
            return getVisualGroupName();
        }
        return getVisualGroupName().substring(0,
                getVisualGroupName().indexOf("_"));
    }
}
