/*
 * An Android activity that adds no behavior of its own.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;

public class SearchActivity extends Activity {
}
