/*
 * Serializable container for cached theme data: an identifier, x/y bounds, a year range, and lists
 * of CpathKryo and Ctext entries. Getters return the lists themselves, and the list setters
 * replace the reference. With no serialVersionUID declared, Java derives one from the class shape,
 * so adding or changing fields changes it.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeCacheKryo implements Serializable {
	String sIdentifier = "";
	int iminX = 0;
	int iminY = 0;
	int imaxX = 0;
	int imaxY = 0;
	/**
	 * Both years start at -99999 rather than 0, so an instance whose years were never set can be
	 * told apart from year 0.
	 */
	int iYearFrom = -99999;
	int iYearTo = -99999;
	ArrayList<CpathKryo> alPathes = new ArrayList<>();
	ArrayList<Ctext> alTexts = new ArrayList<>();

	public int getIminX() {
		return iminX;
	}

	public void setIminX(int iminX) {
		this.iminX = iminX;
	}

	public int getIminY() {
		return iminY;
	}

	public void setIminY(int iminY) {
		this.iminY = iminY;
	}

	public int getImaxX() {
		return imaxX;
	}

	public void setImaxX(int imaxX) {
		this.imaxX = imaxX;
	}

	public int getImaxY() {
		return imaxY;
	}

	public void setImaxY(int imaxY) {
		this.imaxY = imaxY;
	}

	public int getiYearFrom() {
		return iYearFrom;
	}

	public void setiYearFrom(int iYearFrom) {
		this.iYearFrom = iYearFrom;
	}

	public int getiYearTo() {
		return iYearTo;
	}

	public void setiYearTo(int iYearTo) {
		this.iYearTo = iYearTo;
	}

	public ArrayList<Ctext> getAlTexts() {
		return alTexts;
	}

	public void setAlTexts(ArrayList<Ctext> alTexts) {
		this.alTexts = alTexts;
	}

	public String getsIdentifier() {
		return sIdentifier;
	}

	public void setsIdentifier(String sIdentifier) {
		this.sIdentifier = sIdentifier;
	}

	public ArrayList<CpathKryo> getAlPathes() {
		return alPathes;
	}

	public void setAlPathes(ArrayList<CpathKryo> alPathes) {
		this.alPathes = alPathes;
	}

}
