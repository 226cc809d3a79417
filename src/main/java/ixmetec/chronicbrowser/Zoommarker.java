/*
 * Holds one marker row: a year and the min and max spans that ZoomHandler interpolates between
 * neighbouring markers. The constructor takes min before max, and ZoomHandler reads the fields
 * directly.
 */
package ixmetec.chronicbrowser;

public class Zoommarker {

	int iYear=0;
	int iMaxZoom = 180; //Maximaler Zoomwert bei diesem Jahr
	int iMinZoom = 10; //Minimaler Zoomwert bei diesem Jahr
	
	
	
	public int getiYear() {
		return iYear;
	}
	public void setiYear(int iYear) {
		this.iYear = iYear;
	}
	public Zoommarker(int iyear,int imin,int imax)
	{
		super();
		iYear = iyear;
		iMaxZoom = imax;
		iMinZoom = imin;
		
	}
	
	public int getiMaxZoom() {
		return iMaxZoom;
	}
	public void setiMaxZoom(int iMaxZoom) {
		this.iMaxZoom = iMaxZoom;
	}
	public int getiMinZoom() {
		return iMinZoom;
	}
	public void setiMinZoom(int iMinZoom) {
		this.iMinZoom = iMinZoom;
	}
	
}
