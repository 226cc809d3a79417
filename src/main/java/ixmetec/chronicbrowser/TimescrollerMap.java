/*
 * A background task that keeps stepping the world map through events, one step per pause, while
 * the pause shrinks or grows. doInBackground sleeps for ipause milliseconds, changes the pause by
 * 20, and publishes a next or previous step. onProgressUpdate then calls the matching method on
 * InteractActivityNew on the UI thread. moveNext and movePrevious either reverse the direction and
 * reset the pause to 300, or resume accelerating. stop ends the loop.
 */
package ixmetec.chronicbrowser;

import android.os.AsyncTask;
import android.os.SystemClock;

public class TimescrollerMap extends AsyncTask<Void, String , Void> {
	boolean accellerate = true;
	boolean directionup = true;
	/**
	 * volatile, so that a stop called from another thread is seen by the loop.
	 */
	volatile boolean brunning = true; // ob gecancelt werden soll
	int initialpause = 300,ipause 	= 300;//ms
	int iminpause = 100;
	int imaxpause = 350;
	/**
	 * Set only through setRunning and cleared when the loop slows to a halt; doInBackground never
	 * sets it to true.
	 */
	boolean isRunning=false;
	
	private InteractActivityNew interactActivityNew;
	
	TimescrollerMap(InteractActivityNew interactActivityNew){
		
		this.interactActivityNew=interactActivityNew;
		
	}
	
	boolean isRunning() {
		return isRunning;
		
	}

	void setRunning(boolean b) {
		isRunning=b;
		
	}

	void setAccellerate(boolean b) {
		accellerate = b;
	}
	void moveNext() {
		if (!directionup){
			ipause = initialpause;
			directionup = true;
		}
		else{
			accellerate = true;
		}
	}
	void movePrevious(){
		if (directionup){
			ipause = initialpause;
			directionup = false;
		}
		else{
			accellerate = true;
		}
		
	}
	void stop () {
		brunning = false;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		while(brunning){
			SystemClock.sleep(ipause);
			if(accellerate){
				// Accelerating from 300 gives pauses of 280, 260, and so on down to 100.
				// Decelerating raises the pause by 20 each cycle.
				ipause -=20;
			}else{
				ipause+=20;
			}
			// Once the pause passes 350 both flags are cleared, but the step below is still
			// published before the loop exits.
			if (ipause > imaxpause){
				brunning = false;
				isRunning = false;
			}
			// Once the pause drops below 100 it is clamped to 100 and an extra step is published
			// here. Each cycle at full speed therefore moves two events.
			if (ipause < iminpause){
				ipause = iminpause;
				if (directionup){
					publishProgress("nextWorldMapEvent");
				}else{
					publishProgress("previousWorldMapEvent");
				}
				
			}
			if (directionup){
				  publishProgress("nextWorldMapEvent");
			}
			else{
				  publishProgress("previousWorldMapEvent");
			}
			
		}
		return null;
	}//doInBackground
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(String... values) {
		final String previousworldmapevent="previousWorldMapEvent";
		final String nextworldmapevent="nextWorldMapEvent";
		// Only the two known labels trigger a call; any other value is ignored.
		switch (values[0]) {
			case previousworldmapevent:
				this.interactActivityNew.previousWorldMapEvent();
				break;
			case nextworldmapevent:
				this.interactActivityNew.nextWorldMapEvent();
				break;
		}
		super.onProgressUpdate(values);
	}

	
	
}
