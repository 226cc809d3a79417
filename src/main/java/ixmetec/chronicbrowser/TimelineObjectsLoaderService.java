/*
 * The constructor ignores its DatabaseFunctions argument, and the class holds no state and has no
 * methods.
 */
package ixmetec.chronicbrowser;

import ixmetec.chronicbrowser.database.DatabaseFunctions;

public class TimelineObjectsLoaderService {

    public TimelineObjectsLoaderService(DatabaseFunctions databaseFunctions) {
    }



}
