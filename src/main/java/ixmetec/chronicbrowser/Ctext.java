/*
 * Holds one serializable text item: its content, style, font, colour, opacity, size, scale,
 * position, centre, translation offsets, fade settings, a from/to date range and an optional path
 * whose object of type T is returned by getPath. Values are set and read through plain accessors.
 * Equality and hash use only the text and the ID, so two items with the same text and ID match
 * whatever their position, style, dates or path.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.Objects;

public class Ctext<T> implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Public and also reachable through getsText/setsText; starts as an empty string, and equals
	 * uses Objects.equals, so a null set later still compares without error.
	 */
	public String sText = "";
	String sStyle = "";
	String sID = "";
	String sFadein = "";
	String sFadeout = "";
	String sFontStyle = "";
	/**
	 * Private, unlike its neighbours, so it is reachable only through getfTextsize and
	 * setfTextsize; defaults to 10.
	 */
	private float fTextsize = 10.0f;
	int iColor = 0;
	/**
	 * Defaults to 1.0, meaning no scaling until set.
	 */
	float actualScale = 1.0f;
	int iTranslateX = 0;
	int iTranslateY = 0;
	/**
	 * All four start at 0 until the setters are called.
	 */
	float x, y, xcenter, ycenter;
	/**
	 * Defaults to 100.
	 */
	int iOpacity = 100;

	/**
	 * The start date defaults to year 999999, month 1, day 1.
	 */
	int iYearfrom = 999999;
	int iMonthfrom = 1;
	int iDayfrom = 1;

	/**
	 * The end year defaults to -999999, so until both years are set the start of the range lies
	 * after its end.
	 */
	int iYearto = -999999;
	int iMonthto = 1;
	int iDayto = 1;

	@Override
	public String toString() {
		// Lists every field, path included; path prints as "null" when unset and otherwise through
		// its own toString.
		return "Ctext [sText=" + sText + ", sStyle=" + sStyle + ", sID=" + sID
				+ ", sFadein=" + sFadein + ", sFadeout=" + sFadeout
				+ ", sFontStyle=" + sFontStyle + ", fTextsize=" + fTextsize
				+ ", color=" + iColor + ", actualScale=" + actualScale
				+ ", iTranslateX=" + iTranslateX + ", iTranslateY="
				+ iTranslateY + ", x=" + x + ", y=" + y + ", xcenter="
				+ xcenter + ", ycenter=" + ycenter + ", iOpacity=" + iOpacity
				+ ", iYearfrom=" + iYearfrom + ", iMonthfrom=" + iMonthfrom
				+ ", iDayfrom=" + iDayfrom + ", iYearto=" + iYearto
				+ ", iMonthto=" + iMonthto + ", iDayto=" + iDayto + ", path="
				+ path + "]";
	}

	public float getActualScale() {
		return actualScale;
	}

	public void setActualScale(float actualScale) {
		this.actualScale = actualScale;
	}

	public float getXcenter() {
		return xcenter;
	}

	public void setXcenter(float xcenter) {
		this.xcenter = xcenter;
	}

	public float getYcenter() {
		return ycenter;
	}

	public void setYcenter(float ycenter) {
		this.ycenter = ycenter;
	}

	public int getiTranslateX() {
		return iTranslateX;
	}

	public void setiTranslateX(int iTranslateX) {
		this.iTranslateX = iTranslateX;
	}

	public int getiTranslateY() {
		return iTranslateY;
	}

	public void setiTranslateY(int iTranslateY) {
		this.iTranslateY = iTranslateY;
	}

	public String getsFontStyle() {
		return sFontStyle;
	}

	public void setsFontStyle(String sFontStyle) {
		this.sFontStyle = sFontStyle;
	}

	public int getiColor() {
		return iColor;
	}

	public void setiColor(int iColor) {
		this.iColor = iColor;
	}

	/**
	 * getPath unwraps this to its androidpath field.
	 */
	CustomPath<T> path;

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

	public int getiOpacity() {
		return iOpacity;
	}

	public void setiOpacity(int iOpacity) {
		this.iOpacity = iOpacity;
	}

	/**
	 * Returns null when no path is set.
	 */
	public T  getPath() {
		// Without a path there is nothing to unwrap, so null is returned instead of dereferencing.
		if (path==null)
			return null;
		return path.androidpath;
	}

	/**
	 * Takes a raw CustomPath, so the compiler does not check its element type against T.
	 */
	public void setPath(CustomPath path2) {
		path = path2;
	}

	public String getsID() {
		return sID;
	}

	public void setsID(String sID) {
		this.sID = sID;
	}

	public float getfTextsize() {
		return fTextsize;
	}

	public void setfTextsize(float fTextsize) {
		this.fTextsize = fTextsize;
	}

	

	public int getiYearfrom() {
		return iYearfrom;
	}

	public void setiYearfrom(int iYearfrom) {
		this.iYearfrom = iYearfrom;
	}

	public int getiMonthfrom() {
		return iMonthfrom;
	}

	public void setiMonthfrom(int iMonthfrom) {
		this.iMonthfrom = iMonthfrom;
	}

	public int getiDayfrom() {
		return iDayfrom;
	}

	public void setiDayfrom(int iDayfrom) {
		this.iDayfrom = iDayfrom;
	}

	public int getiYearto() {
		return iYearto;
	}

	public void setiYearto(int iYearto) {
		this.iYearto = iYearto;
	}

	public int getiMonthto() {
		return iMonthto;
	}

	public void setiMonthto(int iMonthto) {
		this.iMonthto = iMonthto;
	}

	public int getiDayto() {
		return iDayto;
	}

	public void setiDayto(int iDayto) {
		this.iDayto = iDayto;
	}

	/**
	 * Every field keeps the default given in its declaration.
	 */
	public Ctext() {
	}

	public String getsText() {
		return sText;
	}

	public void setsText(String sText) {
		this.sText = sText;
	}

	public String getsStyle() {
		return sStyle;
	}

	public void setsStyle(String sStyle) {
		this.sStyle = sStyle;
	}

	public float getX() {
		return x;
	}

	public void setX(float x2) {
		this.x = x2;
	}

	public float getY() {
		return y;
	}

	public void setY(float y2) {
		this.y = y2;
	}

	@Override
	public boolean equals( Object o )
	{
		if (this == o)
			return true;
		// Comparing getClass means a subclass instance is never equal to a plain Ctext.
		if (o == null || getClass() != o.getClass())
			return false;
		// The wildcard cast works because T is erased at runtime and plays no part in the
		// comparison.
		Ctext<?> ctext = (Ctext<?>) o;
		// Only the text and the ID count; position, style, dates and path are ignored.
		return Objects.equals( sText , ctext.sText )
				&& Objects.equals( sID , ctext.sID );
	}

	@Override
	public int hashCode( )
	{
		// Hashes the same two fields as equals, so equal items share a hash code.
		return Objects.hash( sText , sID );
	}
}
