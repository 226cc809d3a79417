/*
 * Steps the map through events on a background loop whose delay shrinks or grows by 20 ms each
 * step, giving an accelerating auto-scroll. moveNext and movePrevious set direction and
 * acceleration under the same lock the loop uses. Each step calls nextEvent or previousEvent on
 * the MapManager and publishes progress, so onProgressUpdate redraws the view on the UI thread.
 * The loop ends when stop clears brunning or when the delay grows past imaxpause.
 */
package ixmetec.chronicbrowser.worldmap;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

public class Timescroller extends AsyncTask<Void, String, Void> {
    /**
     * Volatile so that a stop call made from another thread is seen by the loop after its current
     * sleep.
     */
    volatile boolean brunning = true;

    MapManager mapmanager;
    View view;
    boolean bbeschleunigen = true;
    boolean directionup = true;
    int initialpause = 300;
    int ipause = initialpause;
    int iminpause = 100;
    int imaxpause = 350;
    boolean bTimeScrollerTaskrunning = false;

    public Timescroller(View view, MapManager mapmanager) {
        super();
        this.view = view;
        this.mapmanager = mapmanager;
    }

    public boolean isbTimeScrollerTaskrunning() {
        return bTimeScrollerTaskrunning;
    }

    public boolean isBbeschleunigen() {
        return bbeschleunigen;
    }

    public void setbTimeScrollerTaskrunning(boolean bTimeScrollerTaskrunning) {
        this.bTimeScrollerTaskrunning = bTimeScrollerTaskrunning;
    }

    public void setBbeschleunigen(boolean bbeschleunigen) {
        this.bbeschleunigen = bbeschleunigen;

    }

    /**
     * Reversing direction restarts at the 300 ms delay without changing bbeschleunigen; a further
     * call in the same direction sets it.
     */
    public synchronized void moveNext() {

        if (!directionup) {
            ipause = initialpause;
            directionup = true;
        } else bbeschleunigen = true;

    }

    public synchronized void movePrevious() {
        if (directionup) {
            ipause = initialpause;
            directionup = false;
        } else bbeschleunigen = true;
    }

    public void stop() {
        brunning = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (brunning) {
            SystemClock.sleep(ipause);
            synchronized (this) {
            // Accelerating from 300, the delay reaches 100 after ten steps. Decelerating from 100,
            // the thirteenth step gives 360 and ends the loop.
            if (bbeschleunigen) ipause -= 20;
            else ipause += 20;
            // The loop ends after this iteration, which still steps and publishes once more.
            if (ipause > imaxpause) {
                brunning = false;
                bTimeScrollerTaskrunning = false;

            }
            // While clamped at the minimum, each step moves three events instead of one.
            if (ipause < iminpause) {
                ipause = iminpause;
                // at full speed, skip two extra events per step
                if (directionup) {mapmanager.nextEvent();
                mapmanager.nextEvent();}
                else  //down
                {
                    mapmanager.previousEvent();
                    mapmanager.previousEvent();
                }


            }
            }
            if (directionup) mapmanager.nextEvent();
            else  //down
            {
                mapmanager.previousEvent();
            }
            publishProgress("ipause : " + ipause);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate (String... progress) {

        view.invalidate();

    }
}
