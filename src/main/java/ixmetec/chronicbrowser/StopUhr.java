/*
 * Measures elapsed wall-clock milliseconds. stop returns the time since the last start or stop and
 * restarts the count, so repeated calls time consecutive intervals.
 */
package ixmetec.chronicbrowser;

public class StopUhr {
	long 
	start,
	stop;

	public void start(){
		start=System.currentTimeMillis();
	}
	
	public int stop (){
		stop = System.currentTimeMillis();
		int dur = (int) (stop-start);
		start=System.currentTimeMillis();
		return dur;
	}
	
	
	
}
