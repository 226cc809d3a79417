package ixmetec.chronicbrowser;

/**
 * An int that a method fills in for its caller, as an out parameter.
 */
public class MyInt {
	int iValue;

	public int getiValue() {
		return iValue;
	}

	public void setiValue(int iValue) {
		this.iValue = iValue;
	}
}
