/*
 * Caches one theme's paths and texts for a bounding box and a year range, under a string
 * identifier, and is marked Serializable. Callers fill it by adding to the live lists that the
 * getters return. They set the bounds and years separately through the setters.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThemeCache<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	String sIdentifier = "";

	@Override
	public String toString() {
		return "ThemeCache [sIdentifier=" + sIdentifier + ", iminX=" + iminX
				+ ", iminY=" + iminY + ", imaxX=" + imaxX + ", imaxY=" + imaxY
				+ ", iYearFrom=" + iYearFrom + ", iYearTo=" + iYearTo + "]";
	}
	int iCacheSize = 0;
	/**
	 * -99999 marks year bounds that have not been set yet; the box starts at all zeros.
	 */
	int iminX = 0, iminY = 0, imaxX = 0, imaxY = 0, iYearFrom = -99999,
			iYearTo = -99999;

	public void setIminX(int iminX) {
		this.iminX = iminX;
	}

	public void setIminY(int iminY) {
		this.iminY = iminY;
	}

	public void setImaxX(int imaxX) {
		this.imaxX = imaxX;
	}

	public void setImaxY(int imaxY) {
		this.imaxY = imaxY;
	}

	public void setiYearFrom(int iYearFrom) {
		this.iYearFrom = iYearFrom;
	}

	public void setiYearTo(int iYearTo) {
		this.iYearTo = iYearTo;
	}
	/**
	 * The lists are created once and returned by reference, so additions made by callers land
	 * directly in the cache.
	 */
	private List<Cpath<T>> alPathes = new ArrayList<Cpath<T>>();
	private List<Ctext<T>> alTexts = new ArrayList<Ctext<T>>();

	public List<Ctext<T>> getAlTexts() {
		return this.alTexts;
	}

	public String getsIdentifier() {
		return sIdentifier;
	}

	public void setsIdentifier(String sIdentifier) {
		this.sIdentifier = sIdentifier;
	}

	public List<Cpath<T>> getAlPathes() {
		return this.alPathes;
	}
}
