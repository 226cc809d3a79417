/*
 * Runs a background loop that keeps asking ButtonActions to jump to the next or previous timeline
 * event, speeding up or slowing down between jumps. Each tick the loop thread sleeps ipause
 * milliseconds and posts a direction and step count, which onProgressUpdate turns into a jump on
 * the UI thread. moveNext, movePrevious, setAccellerate and stop change the shared fields that the
 * loop reads on every tick.
 */
package ixmetec.chronicbrowser;

import android.os.AsyncTask;
import android.os.SystemClock;

import ixmetec.chronicbrowser.buttons.ButtonActions;

/**
 * Automatisch scrollen des Jahresscrollers
 */
public class TimescrollerTimeline extends AsyncTask<Void, TimescrollerTimeline.TimelineScrollerParameters, Void> {


    private ButtonActions buttonActions;

    TimescrollerTimeline(ButtonActions buttonActions) {
        this.buttonActions = buttonActions;
    }


    boolean accellerate = true;

    void setRunning(boolean running) {
        isRunning = running;
    }

    void setAccellerate(boolean accellerate) {
        this.accellerate = accellerate;
    }

    /**
     * Reversing restarts from the 30 ms initial pause and leaves accellerate as it is. Pressing
     * the current direction again switches to accelerating.
     */
    void moveNext() {
        if (!directionup) {
            ipause = initialpause;
            directionup = true;
        } else
            accellerate = true;

    }

    void movePrevious() {
        if (directionup) {
            ipause = initialpause;
            directionup = false;
        } else
            accellerate = true;

    }

    void stop() {
        brunning = false;
    }

    boolean directionup = true;
    /**
     * Volatile so that a stop() from another thread is seen by the loop's next check.
     */
    volatile boolean brunning = true;
    int initialpause = 30;
    int ipause = initialpause;
    int iminpause = 3;
    int imaxpause = 35;
    boolean isRunning = false;
    int maxSteps = 60;
    int currentSteps=1;


    @Override
    protected Void doInBackground(Void... arg0) {


        while (brunning) {
            SystemClock.sleep(ipause);


            // Accelerating from 30 ms gives pauses of 25, 20, 15, 10 and 5, then 0, which clamps
            // to 3. Decelerating from 3 gives 8, 13 … 33, then 38, which exceeds 35 and ends the
            // loop after this tick's jump.
            if (accellerate)
                ipause -= 5;
            else
                ipause += 5;

            if (ipause > imaxpause) {
                brunning = false;
                isRunning = false;
            }
            if (ipause < iminpause) {
                ipause = iminpause;
                // Each tick at the 3 ms floor adds one to the jump size, up to 60. Nothing in the
                // loop lowers it again.
                currentSteps++;
                if (currentSteps>maxSteps)
                {
                    currentSteps=maxSteps;
                }
            }


            if (directionup) {

                publishProgress(new TimescrollerTimeline.TimelineScrollerParameters(DIRECTION.NEXT, currentSteps));
            } else {

                publishProgress(new TimescrollerTimeline.TimelineScrollerParameters(DIRECTION.PREVIOUS, currentSteps));
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected void  onProgressUpdate(TimelineScrollerParameters... values) {


        int steps = values[0].steps;


        switch (values[0].direction) {
            case NEXT:

                buttonActions.jumpNextTimelineEvent(steps);
                break;
            case PREVIOUS:

                buttonActions.jumpPreviousTimelineEvent(steps);
                break;
        }


        super.onProgressUpdate(values);
    }

    enum DIRECTION {PREVIOUS, NEXT}

    class TimelineScrollerParameters {
        TimescrollerTimeline.DIRECTION direction;
        int steps;

        public TimelineScrollerParameters(DIRECTION direction, int steps) {
            this.direction = direction;
            this.steps = steps;
        }
    }

}
