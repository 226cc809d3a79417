/*
 * A record of one drawn screen item: a type code, two coordinate pairs, a wiki ID, a title, an
 * image name and a clickable flag. All of these are set by the constructor.
 */
package ixmetec.chronicbrowser;

public class DisplayedObject {
	int iType = 0;

	public DisplayedObject(int iType, int x1, int y1, int x2, int y2,
			String sWikiID, String sTitle, String sImage, boolean bclickable) {
		super();
		this.iType = iType;
		X1 = x1;
		Y1 = y1;
		X2 = x2;
		Y2 = y2;
		this.sWikiID = sWikiID;
		this.sTitle = sTitle;
		this.sImage = sImage;
		this.setBclickable(bclickable);
	}

	/**
	 * Although these are declared after the constructor, their initializers run before its body
	 * continues past super(), so the constructor's arguments are what end up stored.
	 */
	public int X1 = 0;
	public int Y1 = 0;
	public int X2 = 0;
	public int Y2 = 0;
	String sWikiID = "";
	String sTitle = "";
	String sImage = "";
	boolean bclickable = true;

	public boolean isBclickable() {
		return bclickable;
	}

	public void setBclickable(boolean bclickable) {
		this.bclickable = bclickable;
	}

}
