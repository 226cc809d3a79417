/*
 * Pairs a visual group name with a sort order and splits names of the form main_index into their
 * two parts.
 */
package ixmetec.chronicbrowser.timeline;

public class VisualGroup {
    private String visualGroupName;

    public VisualGroup(String visualGroupName, int sortorder) {
        this.visualGroupName = visualGroupName;
        this.sortorder = sortorder;
    }

    private int sortorder;
    public String getVisualGroupName() {
        return visualGroupName;
    }

    public void setVisualGroupName(String visualGroupName) {
        this.visualGroupName = visualGroupName;
    }

    public int getSortorder() {
        return sortorder;
    }

    public void setSortorder(int sortorder) {
        this.sortorder = sortorder;
    }

    /**
     * Returns the text before the first underscore, or the whole name when there is none.
     */
    String getMainGroupName(){
        if (!getVisualGroupName().contains("_"))
            return getVisualGroupName();
        else
            return getVisualGroupName().substring(0, getVisualGroupName().indexOf("_"));
    }
    /**
     * Parses the text after the first underscore, returning -1 when there is no underscore or that
     * text does not parse; e.g. Art_2 gives 2 and a_b_2 gives -1.
     */
    int getMainGroupIndex(){
        if (!getVisualGroupName().contains("_"))
            return -1;
        else{
            try {
                return Integer.valueOf(getVisualGroupName().substring(getVisualGroupName().indexOf("_")+1, getVisualGroupName().length()));
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
