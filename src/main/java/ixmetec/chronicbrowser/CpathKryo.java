/*
 * Holds the drawing attributes of one map path in a single Serializable object: the Path geometry,
 * an optional BitmapShader, an opacity, a text offset, a closed flag, and a set of style strings
 * kept unparsed. Every field except path has a plain getter and setter, and nothing here
 * interprets the values, so any meaning is given by the code that fills and reads them.
 */
package ixmetec.chronicbrowser;

import android.graphics.BitmapShader;
import android.graphics.Path;

import java.io.Serializable;

/**
 * 
 * Class für die Speicherung eines Palen als Serialize
 *
 */
class CpathKryo implements Serializable{
	
	/**
	 * The only field without an initial value, so it stays null until setSID is called.
	 */
	String SID;
	String sFadein   ="";
	String sFadeout  ="";
	String sText     ="";
	String sShader = "";
	String sBlur     ="";
	String sPattern  ="";
	int iOpacity     =255;
	BitmapShader bitmapshader = null;
	int iTextoffset = 0;
	/**
	 * Starts as an empty Path and has no accessor, so code in the same package reads and writes
	 * the field directly.
	 */
	Path path = new Path();
	boolean bclosed = false;
	/**
	 * Starts as the marker "notdefined" rather than the empty string the other style strings start
	 * with, so an unset fill can be told apart from an empty one.
	 */
	String sFill = "notdefined";
	String sStyle = "";
	String sStroke = "";
	String sStrokewidth = "";

	public int getiOpacity() {
		return iOpacity;
	}
	public void setiOpacity(int iOpacity) {
		this.iOpacity = iOpacity;
	}
	public BitmapShader getBitmapshader() {
		return bitmapshader;
	}
	public void setBitmapshader(BitmapShader bitmapshader) {
		this.bitmapshader = bitmapshader;
	}
	public String getsPattern() {
		return sPattern;
	}
	public void setsPattern(String sPattern) {
		this.sPattern = sPattern;
	}
	public String getsBlur() {
		return sBlur;
	}
	public void setsBlur(String sBlur) {
		this.sBlur = sBlur;
	}
	public int getiTextoffset() {
		return iTextoffset;
	}
	public void setiTextoffset(int iTextoffset) {
		this.iTextoffset = iTextoffset;
	}
	public String getsShader() {
		return sShader;
	}
	public void setsShader(String sShader) {
		this.sShader = sShader;
	}
	public String getsFadein() {
		return sFadein;
	}
	public void setsFadein(String sFadein) {
		this.sFadein = sFadein;
	}
	public String getsFadeout() {
		return sFadeout;
	}
	public void setsFadeout(String sFadeout) {
		this.sFadeout = sFadeout;
	}
	public String getsText() {
		return sText;
	}
	public void setsText(String sText) {
		this.sText = sText;
	}
	public boolean isBclosed() {
		return bclosed;
	}
	public void setBclosed(boolean bclosed) {
		this.bclosed = bclosed;
	}
	public String getsFill() {
		return sFill;
	}
	public void setsFill(String sFill) {
		this.sFill = sFill;
	}
	public String getsStroke() {
		return sStroke;
	}
	public void setsStroke(String sStroke) {
		this.sStroke = sStroke;
	}
	public String getsStrokewidth() {
		return sStrokewidth;
	}
	public void setsStrokewidth(String sStrokewidth) {
		this.sStrokewidth = sStrokewidth;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	public String getsStyle() {
		return sStyle;
	}
	public void setsStyle(String sStyle) {
		this.sStyle = sStyle;
	}
}
