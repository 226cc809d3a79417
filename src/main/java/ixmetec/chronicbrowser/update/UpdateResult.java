/*
 * Holds the result of an update check: the operation lines and the online minimal app version.
 * Content needs updating only when the operation list is not empty.
 */
package ixmetec.chronicbrowser.update;

import java.util.List;

public class UpdateResult {

    private List<String> operations;
    private int minimalAppVersion;

    public List<String> getOperations() {
        return operations;
    }

    public int getMinimalAppVersion() {
        return minimalAppVersion;
    }

    public UpdateResult(List<String> operations, int minimalAppVersion) {

        this.operations = operations;
        this.minimalAppVersion = minimalAppVersion;
    }

    public boolean shouldUpdateContent() {
        return !operations.isEmpty();
    }


}
