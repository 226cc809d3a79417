/*
 * Callback contract for moving history groups, named by string, up or down, and for announcing
 * that the groups changed.
 */
package ixmetec.chronicbrowser;

public interface ArrangeActivity {
    void shiftHistoryGroupDown(String groupName);
    void shiftHistoryGroupToVisualGroupDown(String groupName);
    void shiftHistoryGroupToVisualGroupUp(String groupName);
    void shiftHistoryGroupUp(String groupName);
    void sendGroupsChangedReport();
}
