/*
 * Runs a background loop that steps an InteractActivityNew forward or backward through world map
 * events, one step per pause. The pause shrinks by 20 ms each pass while accelerate is set and
 * grows by 20 ms otherwise. Past 350 ms the loop ends, and below 100 ms the pause is clamped and
 * each pass takes three steps. moveNext, movePrevious and stop change the flags that the loop
 * reads on each pass.
 */
package ixmetec.chronicbrowser;

import android.os.AsyncTask;
import android.os.SystemClock;

public class TimescrollerNew extends AsyncTask<Void, String, Void> {
    private InteractActivityNew interactActivityNew;
    boolean accellerate = true;
    boolean directionup = true;

    boolean brunning = true;

    /**
     * Pauses are in milliseconds, as SystemClock.sleep takes them.
     */
    int initialpause = 300;
    int ipause = initialpause;
    int iminpause = 100;
    int imaxpause = 350;

    boolean isRunning = false;

    TimescrollerNew(InteractActivityNew interactActivityNew) {
        this.interactActivityNew = interactActivityNew;
    }

    boolean isRunning() {
        return isRunning;
    }
    void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    void setAccellerate(boolean accellerate) {
        this.accellerate = accellerate;
    }

    /**
     * Reversing direction restarts from the 300 ms pause without touching accelerate. Calling it
     * again in the current direction turns acceleration back on.
     */
    void moveNext() {
        if (!directionup) {
            ipause = initialpause;
            directionup = true;
        } else {
            accellerate = true;
        }
    }

    void movePrevious() {
        if (directionup) {
            ipause = initialpause;
            directionup = false;
        } else {
            accellerate = true;
        }
    }

    void stop() {
        brunning = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (brunning) {
            // Accelerating from 300 ms, the pause is 100 after ten passes. The eleventh pass
            // computes 80, clamps it to 100 and takes three steps, as does every pass after it.
            // Decelerating from 300 gives 320, 340, then 360, so the third pass still steps once
            // before the loop stops.
            SystemClock.sleep(ipause);
            if (accellerate)
                ipause = ipause - 20;
            else
                ipause = ipause + 20;

            // The pass that crosses the maximum still takes its step and publishes before the loop
            // condition is checked again.
            if (ipause > imaxpause) {
                brunning = false;
                isRunning = false;
            }

            if (ipause < iminpause) {
                ipause = iminpause;
                if (directionup) {
                    interactActivityNew.nextWorldMapEvent();
                    interactActivityNew.nextWorldMapEvent();
                } else {
                    interactActivityNew.previousWorldMapEvent();
                    interactActivityNew.previousWorldMapEvent();
                }
            }
            if (directionup)
                interactActivityNew.nextWorldMapEvent();
            else
                interactActivityNew.previousWorldMapEvent();

            publishProgress("ipause : " + ipause);
        }
        return null;
    }


}
