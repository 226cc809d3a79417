/*
 * Plain holder for one correction rule, split into type, target object and value, plus an optional
 * second value; nothing here parses or applies it.
 */
package ixmetec.chronicbrowser;

public class Correction
{
	
	// t;bla;25c - für Schwarzen Hintergrund
	String sType;	// t = Text
	String sObject;	// t = Alle Texte
	String sValue;	// setcolor
	String sValue2; // 25c = schwarz

	/**
	 * Leaves sValue2 null, so it is set only through setsValue2.
	 */
	public Correction(String sT,String sO,String sV)
	{
		sType = sT;
		sObject = sO;
		sValue = sV;
	}
	public Correction()
	{
		
	}
	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public String getsObject() {
		return sObject;
	}

	public void setsObject(String sObject) {
		this.sObject = sObject;
	}

	public String getsValue() {
		return sValue;
	}

	public void setsValue(String sValue) {
		this.sValue = sValue;
	}

	public String getsValue2() {
		return sValue2;
	}

	public void setsValue2(String sValue2) {
		this.sValue2 = sValue2;
	}
	
}
