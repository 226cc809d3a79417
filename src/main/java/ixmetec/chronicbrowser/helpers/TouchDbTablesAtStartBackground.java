/*
 * AsyncTask with no parameters and String progress, whose background step returns null without
 * doing other work.
 */
package ixmetec.chronicbrowser.helpers;

import android.os.AsyncTask;

public class TouchDbTablesAtStartBackground extends AsyncTask<Void, String, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
