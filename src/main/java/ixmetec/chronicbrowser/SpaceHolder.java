/*
 * Holds a wiki id, a type, a year and month range, and the two floats
 * fDarstellungsGroesseBedarfJahrVon and fDarstellungsGroesseBedarfJahrBis. Each field has a plain
 * getter and setter with no checks.
 */
package ixmetec.chronicbrowser;

public class SpaceHolder {
	/**
	 * The wiki id starts empty, not null.
	 */
	String sWikiid="";
	
    float
    fDarstellungsGroesseBedarfJahrBis=0,
    fDarstellungsGroesseBedarfJahrVon = 0;
	/**
	 * The type defaults to 1, and the year and month fields start at 0. Nothing checks that the
	 * from values come before the to values, or that months fall in any range.
	 */
	int iType	=1,
			iYearfrom,
			iYearto,
			iMonthfrom,
			iMonthto;
	
	public float getfDarstellungsGroesseBedarfJahrBis() {
		return fDarstellungsGroesseBedarfJahrBis;
	}
	public int getiType() {
		return iType;
	}
	public void setiType(int iType) {
		this.iType = iType;
	}
	public void setfDarstellungsGroesseBedarfJahrBis(
			float fDarstellungsGroesseBedarfJahrBis) {
		this.fDarstellungsGroesseBedarfJahrBis = fDarstellungsGroesseBedarfJahrBis;
	}
	public float getfDarstellungsGroesseBedarfJahrVon() {
		return fDarstellungsGroesseBedarfJahrVon;
	}
	public void setfDarstellungsGroesseBedarfJahrVon(
			float fDarstellungsGroesseBedarfJahrVon) {
		this.fDarstellungsGroesseBedarfJahrVon = fDarstellungsGroesseBedarfJahrVon;
	}
	public int getiYearfrom() {
		return iYearfrom;
	}
	public void setiYearfrom(int iYearfrom) {
		this.iYearfrom = iYearfrom;
	}
	public int getiYearto() {
		return iYearto;
	}
	public void setiYearto(int iYearto) {
		this.iYearto = iYearto;
	}
	public int getiMonthfrom() {
		return iMonthfrom;
	}
	public void setiMonthfrom(int iMonthfrom) {
		this.iMonthfrom = iMonthfrom;
	}
	public int getiMonthto() {
		return iMonthto;
	}
	public void setiMonthto(int iMonthto) {
		this.iMonthto = iMonthto;
	}
	public String getsWikiid() {
		return sWikiid;
	}
	public void setsWikiid(String sWikiid) {
		this.sWikiid = sWikiid;
	}
	
	
	
	
	
	
}
