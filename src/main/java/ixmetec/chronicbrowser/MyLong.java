package ixmetec.chronicbrowser;

/**
 * A long that a method fills in for its caller, as an out parameter.
 */
public class MyLong {
	long lValue;

	public long getlValue() {
		return lValue;
	}

	public void setlValue(long lValue) {
		this.lValue = lValue;
	}
}
