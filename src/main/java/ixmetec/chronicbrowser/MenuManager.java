/*
 * Keeps an ordered list of menu entries, each a label, a function string and an optional bitmap;
 * lays them out in a grid for a given screen size, draws them on a Canvas and maps a touch point
 * back to a function string. arrangeButtons must run after entries are added and before drawMenu
 * or sgetFunction, because only it fills in each entry's centre and square bounds, which are 0
 * until then. iMenuPictureSize is shared by all three steps: it sets the hit square's side, the
 * circle radii and the label size.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;

public class MenuManager 
{
	/**
	 * Side of each entry's square hit area and the base for the drawn radii; it is halved with
	 * integer division, so 70 gives 35 on each side of the centre.
	 */
	int iMenuPictureSize=70;

	
	/**
	 * One menu entry: iX1..iY2 bound the square that sgetFunction tests, and iCenterX/iCenterY are
	 * where drawMenu centres the circle; only arrangeButtons sets these.
	 */
	private class MenuPoint
	{
	public Bitmap bm=null;	
	public boolean bistouched=false;	
	
	String sMenuName="";
	String sMenuFunction="";
	int iX1;
	int iX2;
	int iY1;
	int iY2;
	int iCenterX;
	int iCenterY;
	public int getiCenterX() {
		return iCenterX;
	}


	public void setiCenterX(int iCenterX) {
		this.iCenterX = iCenterX;
	}


	public int getiCenterY() {
		return iCenterY;
	}


	public void setiCenterY(int iCenterY) {
		this.iCenterY = iCenterY;
	}

	
	
	public boolean isBistouched() {
		return bistouched;
	}


	public void setBistouched(boolean bistouched) {
		this.bistouched = bistouched;
	}


	public String getsMenuName() {
		return sMenuName;
	}


	public void setsMenuName(String sMenuName) {
		this.sMenuName = sMenuName;
	}


	public String getsMenuFunction() {
		return sMenuFunction;
	}


	public void setsMenuFunction(String sMenuFunction) {
		this.sMenuFunction = sMenuFunction;
	}

	
	public int getiX1() {
		return iX1;
	}


	public void setiX1(int iX1) {
		this.iX1 = iX1;
	}


	public int getiY1() {
		return iY1;
	}


	public void setiY1(int iY1) {
		this.iY1 = iY1;
	}


	public int getiX2() {
		return iX2;
	}


	public void setiX2(int iX2) {
		this.iX2 = iX2;
	}


	public int getiY2() {
		return iY2;
	}


	public void setiY2(int iY2) {
		this.iY2 = iY2;
	}


	public MenuPoint(String sName, String sFunction)
	{
		sMenuName=sName;
		sMenuFunction=sFunction;
	}
	
	public MenuPoint(String sName, String sFunction, Bitmap bm)
	{
		sMenuName=sName;
		sMenuFunction=sFunction;
		this.bm=bm;
	}
	
	}
	
	ArrayList<MenuPoint> alMenuPoint= new ArrayList<MenuPoint>();
	
	int backgroundcolor=Color.argb(170, 210, 220,240);
	int touchedbackgroundcolor=Color.YELLOW;
	int textcolor=Color.BLACK;
	boolean bactive=false;
	boolean twocols;
	
	public void removeAllMenuPoints()
	{
		alMenuPoint.clear();
	}

	public int getiMenuPictureSize() {
		return iMenuPictureSize;
	}


	public void setiMenuPictureSize(int iMenuPictureSize) {
		this.iMenuPictureSize = iMenuPictureSize;
	}


	public boolean isTwocols() {
		return twocols;
	}


	public void setTwocols(boolean twocols) {
		this.twocols = twocols;
	}
	
	
	public boolean isBactive() {
		return bactive;
	}


	public void setBactive(boolean bactive) {
		this.bactive = bactive;
	}


	public void addMenuPoint(String sMenuText, String sMenuFunction)
	{
		alMenuPoint.add(new MenuPoint(sMenuText, sMenuFunction));
	}
	
	public void addMenuPoint(String sMenuText, String sMenuFunction, Bitmap bm)
	{
		alMenuPoint.add(new MenuPoint(sMenuText, sMenuFunction,bm));
	}
	
	
	
	/**
	 * Flags every entry whose function string equals the argument, so duplicate function strings
	 * are all marked; no match changes nothing.
	 */
	public void setMenuPointTouch(String sFunctionName)
	{
		for(int i=0; i<this.alMenuPoint.size(); i++)
		{
			MenuPoint mp=alMenuPoint.get(i);
			
			if(mp.getsMenuFunction().equals(sFunctionName)) 
			{           			
				mp.setBistouched(true);
			}
		}	
	}
	
	public void setMenuPointunTouch(String sFunctionName)
	{
		for(int i=0; i<this.alMenuPoint.size(); i++)
		{
			MenuPoint mp=alMenuPoint.get(i);
			
			if(mp.getsMenuFunction().equals(sFunctionName)) 
			{           			
				mp.setBistouched(false);
			}
		}	
	}
	
	
	public void activateMenu()
	{
		bactive=true;
	}
	
	public void deactivateMenu()
	{
		bactive=false;
	}
	
	
	public void arrangeButtons(int iWidth, int iHeight)
	{
		int iPositionX=1;
		int iPositionY=1;
		
		int iAnzahlMenupoints= this.alMenuPoint.size();
		
		Log.v("DEBUG arrangeButtons","iWidth: "+iWidth+" iHeight:"+iHeight);
			
		//positionsabstand auf dem Bildschirm ermitteln
		
		//we have 2 diagrams
		//One for Landscape and one for potrait. The aspect ratio will be the same. The dimensions are switched
		
		//landscape mode lange seite x breite
		

		
		int ilang=0;
		int ikurz=0;
		
		
		//remeniscence 0-6
		if(iAnzahlMenupoints<=6)
		{
		
		// Up to 6 entries use 3 slots along the long side and 2 along the short side.
		ilang=3;
		ikurz=2;
		}
		
		
		//remeniscence 7-12
		if(iAnzahlMenupoints>6 && iAnzahlMenupoints<=12)
		{
			ilang=4;
		    ikurz=3;
		}
		
		
		//remeniscence 13-15
		if(iAnzahlMenupoints>12 && iAnzahlMenupoints<=15) 
		{
			ilang=5;
			ikurz=3;
		}
		
		
		//Create Menu Positions and Position for draw and click determination
		int iX=0,iY=0;

		int iAbstandX;
		int iAbstandY;
		
		boolean blandscape=false;
			
		// In landscape the width is the long side, so a row holds ilang entries; in portrait a row
		// holds ikurz. Each side is split into one more gap than slots, so the outer margins equal
		// the inner spacing.
		if(iWidth>iHeight) //landscape
		{
			// Example: 5 entries on 1200x800 give ilang 3 and ikurz 2, spacing 300 and 266, and
			// centres (300,266), (600,266), (900,266), (300,532), (600,532).
			iAbstandX=iWidth/(ilang+1);
			iAbstandY=iHeight/(ikurz+1);
			blandscape=true;
		}
		else
		{
			iAbstandX=iWidth/(ikurz+1);
			iAbstandY=iHeight/(ilang+1);		
		}
		
		iX=iAbstandX;
		iY=iAbstandY;
		
		Log.v("DEBUG arrangeButtons","iAbstandX: "+iAbstandX+"iAbstandY:"+iAbstandY);
		//Create menu. Position can go in 1 loop if set in the class
		for(int i=0; i<iAnzahlMenupoints;i++)
		{
			MenuPoint mp=this.alMenuPoint.get(i);
			
			mp.setiCenterX(iX);
			mp.setiCenterY(iY);
			
            // The hit square is centred on the slot centre, so for size 70 and centre (300,266) it
            // spans 265..335 by 231..301.
            mp.setiX1(iX-iMenuPictureSize/2);             
            mp.setiY1(iY-iMenuPictureSize/2);
            
            mp.setiX2(iX+iMenuPictureSize/2);             
            mp.setiY2(iY+iMenuPictureSize/2);
            
            Log.v("DEBUG arrangeButtons","iX: "+iX+"iY:"+iY);
			
			//horizontale anordnung
			iPositionX++;
          
            
            if(blandscape)
            {
            	// Once the row is full, the column counter resets to 1, x returns to the first
            	// column and y moves down one row; otherwise x steps right.
            	if(iPositionX>ilang)
				{
					iPositionX=1;
					
					iY+=iAbstandY;
					iX=iAbstandX;
				}
				else
				{
					iX+=iAbstandX;
					iPositionY++;
				}
            	
            }
            else
            {
            	if(iPositionX>ikurz)
				{
					iPositionX=1;
					
					iY+=iAbstandY;
					iX=iAbstandX;
				}
				else
				{
					iX+=iAbstandX;
					iPositionY++;
				}
            }
		}
	}
	

	
	/***
	 * Remeniscence 0-6
	 * 
	 *X(3)
	 *Y(2)
	 *
	 * 1   2
	 * 3   4 
     * 5   6
     *
	 **/
	
	/***
	 * Remeniscence 7-12
	 * 
	 *X(4)
	 *Y(3)
	 *
	 * 1   2   3
	 * 4   5   6 
     * 7   8   9
     *10  11  12
     *
	 **/

	/***
	 * Remeniscence 13-15
	 * 
	 *X(5)
	 *Y(3)
	 *
	 * 1   2   3
	 * 4   5   6 
     * 7   8   9
     *10  11  12
     *13  14  15
     *
	 **/
	
	
	//Draw Menu
		public void drawMenu(Canvas canvas, Typeface tf)
		{
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
			//Set defaults
			if( iMenuPictureSize==0) iMenuPictureSize=70;
			
	
	
			//Anzahl Menupoints
			int iAnzahlMenupoints= this.alMenuPoint.size();
	
					// Entries are drawn in list order, so where circles overlap a later entry
					// paints over an earlier one.
					for(int i=0; i<iAnzahlMenupoints;i++)
					{
						MenuPoint mp=alMenuPoint.get(i);
						
						Bitmap bm=mp.bm;
						int iX=mp.getiCenterX();
						int iY=mp.getiCenterY();
						
						paint.setColor(Color.DKGRAY);
						// A dark grey disc slightly wider than the picture frames it: 35*1.05
						// gives a radius of 36.75 for size 70.
						canvas.drawCircle(iX, iY, iMenuPictureSize/2*1.05F, paint);
						
						if(bm!=null)
						{
							// The bitmap is drawn unscaled with its top-left corner at the hit
							// square's corner.
							canvas.drawBitmap(bm, iX -  iMenuPictureSize/2, iY -  iMenuPictureSize/2, paint);
						}
						
						Path path= new Path();
						// This is the circumference of a circle of radius size/2, about 219.9 for
						// size 70.
						double dumfang=2*Math.PI*iMenuPictureSize/2;
					
						// The label follows a clockwise circle of radius 38.5 for size 70, just
						// outside the disc, so the text curves around the picture.
						path.addCircle(iX, iY, iMenuPictureSize/2*1.1F, Path.Direction.CW);
	                    paint.setTextAlign(Paint.Align.CENTER);
	                    
	                    // The start offset along the path is circumference/3.6, which is 61 for
	                    // size 70; it shifts where the label begins on the circle.
	                    int ioffset=(int) (dumfang/3.6f); 
	                   
	                    // The text height is a quarter of the picture size, 17 for size 70 after
	                    // integer division.
	                    paint.setTextSize(iMenuPictureSize/4);
	                    canvas.drawTextOnPath(mp.getsMenuName(),path, ioffset, 0,  paint);
					}
				
		}
		
		
		
		/**
		 * Returns the function of an entry whose square strictly contains the point, so a point on
		 * the border misses. The loop does not stop at a match, so where squares overlap the last
		 * matching entry wins. Returns "" when nothing matches.
		 */
		public String sgetFunction(int iX, int iY)
		{
			String sReturn="";
//    		iX1 and 2 sind die Eckpunkte des kleinen Funktionsmenu bildes mit dem text
			
			for(int i=0; i< alMenuPoint.size();i++)
			{
				MenuPoint mp= alMenuPoint.get(i);
				
        		int iX1Menu= mp.getiX1();
        		int iY1Menu= mp.getiY1();
        		int iX2Menu= mp.getiX2();
        		int iY2Menu= mp.getiY2();
        		
        		//Punkt in Menu Quadret?
        		if(iX<iX2Menu && iX>iX1Menu && iY<iY2Menu && iY>iY1Menu)
        			{
        		   		sReturn=mp.getsMenuFunction();
        			}
			}
			
			return sReturn;
		}
		
	
}
