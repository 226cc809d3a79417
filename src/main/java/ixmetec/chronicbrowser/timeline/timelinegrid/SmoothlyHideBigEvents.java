package ixmetec.chronicbrowser.timeline.timelinegrid;

import android.os.AsyncTask;

import java.net.URL;

/**
 * Background task meant for fading out big event texts; currently does nothing.
 */
public class SmoothlyHideBigEvents extends AsyncTask<URL, Integer, Long> {
	@Override
	protected Long doInBackground(URL... urls) {

		// Any result handler receives null, since no work or progress is produced.
		return null;
	}

}
