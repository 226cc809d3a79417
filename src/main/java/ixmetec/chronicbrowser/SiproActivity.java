/*
 * Receives a finished license check: a result label, the licensing library's code, and the version
 * flag and update list that were passed into the check.
 */
package ixmetec.chronicbrowser;

import java.util.List;

public interface SiproActivity {
    public void licenceCheckfinished(String licenseResult,
                                     Integer intLicensCallback, Boolean versionFileExists,
                                     List<String> updateOperations);
}
