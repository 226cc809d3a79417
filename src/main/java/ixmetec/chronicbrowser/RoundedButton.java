/*
 * Draws a round touch button on a Canvas, showing either centered bold text or a bitmap centered
 * on its position, and reports whether a touch point lies near it. Callers draw it each frame with
 * drawButton and test touches with istouched. activate and release switch the pressed state, which
 * drawButton uses to choose the highlight color, the shadow and the bitmap alpha. While the button
 * is disabled it neither draws nor reacts to touches.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class RoundedButton {

	/**
	 * The touch area is a square whose half-width is 1.3 times the radius, so a radius of 22 gives
	 * 28.6. Every constructor and setiRadius recompute it.
	 */
	private float iRadius=22,iSensitiveRadius=iRadius*1.3f;
	private boolean bactive;
	/**
	 * Pixel offset, down and to the right, at which the shadow circle is drawn behind the face.
	 */
	private float iButtonheight=1;
	public boolean isBactive() {
		return bactive;
	}

	Bitmap bm; 
	String buttonType="default";
	private boolean enabled=true;
	/**
	 * iXBitmap and iYBitmap are the bitmap's top-left corner, placed so that the bitmap centers on
	 * iX, iY.
	 */
	int iXBitmap=0,iYBitmap=0,iX=0,iY=0;
	
	 String sText="noname";
	 private float fTextsize=16;
	 
	
	
	RoundedButton(int newiX, int newiY, float newAirSize, String newsText) {
		iX = newiX;
		iY = newiY;
		iButtonheight = newAirSize;
		sText = newsText;
	}
	public String getsText() {
		return sText;
	}
	public void setsText(String sText) {
		this.sText = sText;
	}
	
	RoundedButton() {
		iButtonheight=5;
	}
	boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	void setiRadius(float f) {
		iRadius=f;
		iSensitiveRadius=f*1.3f;
	}
	
	/**
	 * The text size is two thirds of the radius, so a radius of 30 gives a size of 20.
	 */
	RoundedButton(int iRadius, int iX, int iY, float iAirSize, String Text ){
		this.iRadius=iRadius;
		this.iSensitiveRadius=iRadius*1.3f;
		this.iX=iX;
		this.iY=iY;
		iButtonheight=iAirSize;
		this.sText=Text;
		fTextsize = 2f*(iRadius/3f);
	}
	
	/**
	 * An empty text makes drawButton draw the bitmap instead of text.
	 */
	RoundedButton(int iRadius, int iX, int iY, float iAirSize, Bitmap bm){
		sText="";
		TimeLineButton(iRadius,iX,iY,iAirSize,bm,"default");
	}

	public RoundedButton(int iRadius, int iX, int iY, float iAirSize, Bitmap bm, String buttonType){
		sText="";
		TimeLineButton(iRadius,iX,iY,iAirSize,bm,buttonType);

	}
	/**
	 * Derives the bitmap corner from the bitmap's size, so a 40x40 bitmap at (100, 200) gets the
	 * corner (80, 180). bm must be non-null because its width is read here.
	 */
	private void TimeLineButton(float iRadius, int iX, int iY,
			float iAirSize, Bitmap bm,String buttonType) {
		this.iRadius = iRadius;
		this.iSensitiveRadius=iRadius*1.3f;
		this.iX = iX;
		this.iY = iY;
		iButtonheight = iAirSize;
		this.bm=bm;
		iXBitmap=iX-bm.getWidth()/2;
		iYBitmap=iY-bm.getHeight()/2;
		
		this.buttonType=buttonType;
		
	}
	public Bitmap getBm() {
		return bm;
	}
	
	/**
	 * The bitmap corner is not recomputed here, so a bitmap of a different size draws off-center.
	 */
	public void setBm(Bitmap bitmap) {
		this.bm=bitmap;
		
	}
	
	public void drawButton(Canvas c, Paint p){
		if (!enabled)
			return;
		p.setAlpha(10);
		// Type "1" draws only a dark ring, radius/6 wide, just outside the face, and fills the
		// face with the highlight only while active. The stroke style set here stays on the
		// caller's Paint. Other types draw the highlight at the shadow position while active, and
		// a shadow plus a white face while inactive.
		if (buttonType.equals("1")){
			//nur die ummandelung 
			p.setColor(Color.argb(150, 10, 10, 10));
			float fBreite=iRadius/6f;
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(fBreite);
			c.drawCircle(iX, iY, iRadius+fBreite/2f, p);
			if (bactive){
				p.setColor(Color.argb(250, 238, 221, 130));
				c.drawCircle(iX, iY, iRadius,p);
			}
		}
		else{
			if (bactive){
				p.setColor(Color.argb(250, 238, 221, 130));
				c.drawCircle(iX+iButtonheight,iY+iButtonheight , iRadius,p);
			}
			else{
				p.setColor(Color.argb(150, 10, 10, 10));
				c.drawCircle(iX+iButtonheight,iY+iButtonheight , iRadius,p);
				p.setColor(Color.argb(250, 250, 250, 250));
				c.drawCircle(iX, iY, iRadius,p);
			}
		}

		if (bactive ){
			
			// An empty text selects bitmap mode. An active bitmap draws fully opaque, and for
			// types other than "1" it is shifted by one pixel. An inactive bitmap draws at alpha
			// 180.
			if (sText.equals("")){
				p.setAlpha(255);
				if (buttonType.equals("1"))
					c.drawBitmap(bm, iXBitmap, iYBitmap, p);
				else
					c.drawBitmap(bm, iXBitmap+1, iYBitmap+1, p);
			}
			else{
				p.setColor(Color.BLACK);
				p.setTextSize(fTextsize);
				p.setTypeface(Typeface.DEFAULT_BOLD);
				p.setTextAlign(Paint.Align.CENTER);
				// Adding half the text size to the baseline roughly centers the text vertically on
				// iY.
				c.drawText(sText, iX, iY+fTextsize/2f, p);
			}
		}else{
			if (sText.equals("")){
				p.setAlpha(180);
				c.drawBitmap(bm, iXBitmap, iYBitmap, p);
			}
			else{
				p.setTextSize(fTextsize);
				p.setTypeface(Typeface.DEFAULT_BOLD);
				p.setColor(Color.BLACK);
				p.setTextAlign(Paint.Align.CENTER);
				c.drawText(sText, iX, iY+fTextsize/2f, p);
			}

		}
	}

	public boolean istouched(int mousex, int mousey) {
		if (!enabled)
			return false;
		
		// The comparisons are strict, so a touch exactly 1.3 radii away on either axis does not
		// count.
		if (mousex > iX-iSensitiveRadius && mousex < iX+iSensitiveRadius && 
				mousey > iY-iSensitiveRadius && mousey < iY+iSensitiveRadius)
			return true;
		else
			return false;
		
	}
	/**
	 * Float coordinates are truncated toward zero before the integer test.
	 */
	public boolean istouched(float mousex, float mousey) {
		return istouched((int) mousex,(int) mousey);
		
	}
	public void release() {
		bactive = false;
		
	}
	public void activate() {
		bactive = true;
		
	}
	
}
