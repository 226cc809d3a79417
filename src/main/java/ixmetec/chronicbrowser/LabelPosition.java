/*
 * Holds serializable layout data for a label box: a line-to target as a string and as x/y floats,
 * the box width and height, a radius, the text size in pixels, a flag, a list of text delimiter
 * positions and the box centre as a MapPoint.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.worldmap.MapPoint;

public class LabelPosition implements Serializable{
	String lineToPos ="";
	private float textSizePixel;
	boolean bdefinitivset = false;
	float fLineToX;
	float fLineToY;
	float fKastenWidth;
	float fKastenHeight;
	int iRadius;
	List<Integer> alTextDelimiter = new ArrayList<Integer>(); //Bei langem Text wird dieses Array mit den Trennzeichen des Textes gefuellt
	/**
	 * Created once and never replaced; getBoxCenter returns this same object, so a caller that
	 * changes it changes this label too.
	 */
	private MapPoint boxCenter = new MapPoint();
	public  LabelPosition() {
	}
	public  MapPoint getBoxCenter()
	{
		return boxCenter;
	}
	public String getLineToPos() {
		return lineToPos;
	}
	public void setLineToPos(String lineToPos) {
		this.lineToPos = lineToPos;
	}
	public float getTextSizePixel() {
		return textSizePixel;
	}
	public void setTextSizePixel(float textSizePixel) {
		this.textSizePixel = textSizePixel;
	}
	public void setBdefinitivset(boolean bdefinitivset) {
		this.bdefinitivset = bdefinitivset;
	}
	public float getfLineToX() {
		return fLineToX;
	}
	public void setfLineToX(float fLineToX) {
		this.fLineToX = fLineToX;
	}
	public float getfLineToY() {
		return fLineToY;
	}
	public void setfLineToY(float fLineToY) {
		this.fLineToY = fLineToY;
	}
	public float getfKastenWidth() {
		return fKastenWidth;
	}
	public void setfKastenWidth(float fKastenWidth) {
		this.fKastenWidth = fKastenWidth;
	}
	public float getfKastenHeight() {
		return fKastenHeight;
	}
	public void setfKastenHeight(float fKastenHeight) {
		this.fKastenHeight = fKastenHeight;
	}
	/**
	 * Returns the live list, so additions by the caller are stored in this label.
	 */
	public List<Integer> getAlTextDelimiter() {
		return alTextDelimiter;
	}

	public void setCenter( float x , float y )
	{
		// Updates the existing centre in place instead of creating a new point.
		boxCenter.set(x,y);
	}
}
