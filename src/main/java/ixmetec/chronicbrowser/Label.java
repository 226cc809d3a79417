/*
 * Holds one piece of text with an integer x, a float y and an integer color. The constructor sets
 * all four, and plain getters and setters expose them; the defaults are empty text and zeros.
 */
package ixmetec.chronicbrowser;

public class Label {

	String sText="";
	int iX=0;
	float fY=0f;
	int iColor=0;
	
	public Label(String sText, int iX, float fY, int iColor) {
		super();
		this.sText = sText;
		this.iX = iX;
		this.fY = fY;
		this.iColor = iColor;
	}

	public String getsText() {
		return sText;
	}

	public void setsText(String sText) {
		this.sText = sText;
	}

	public int getiX() {
		return iX;
	}

	public void setiX(int iX) {
		this.iX = iX;
	}

	public float getfY() {
		return fY;
	}

	public void setfY(float fY) {
		this.fY = fY;
	}

	public int getiColor() {
		return iColor;
	}

	public void setiColor(int iColor) {
		this.iColor = iColor;
	}
	
}
