/*
 * A View that draws a message as several lines of bold, centered text. setsMessage splits the
 * message at "_" into lines, and onDraw draws each line at posx, stepping down iSize pixels from
 * posy, in a fixed color with alpha iTransparency. bactiv starts true and cancel clears it, but
 * onDraw does not read it.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Nachrichtenanzeige
 *
 */
class TimeLineMessage extends View
{ 
	public int 
		iSize = 20,
		iTransparency = 250, // 0.. durchsichtig, 255..nicht durchsichtig
		posx= 0,
		posy = 0
	;
	  
public String getsMessage() {
		return sMessage;
	}
	public void setsMessage(String sMessage) {
		this.sMessage = sMessage;
		alTexte.clear();
		// StringTokenizer skips empty tokens, so "a__b" gives two lines, and leading or trailing
		// underscores add none.
		StringTokenizer st= new StringTokenizer(sMessage, "_");
		while (st.hasMoreElements()){
			String obj = st.nextElement().toString();
			alTexte.add(obj );
		}
	}
	public void cancel() {
		bactiv=false;
		
	}
	public int getPosx() {
		return posx;
	}
	public void setPosx(int posx) {
		this.posx = posx;
	}
	public int getPosy() {
		return posy;
	}
	public void setPosy(int posy) {
		this.posy = posy;
	}
	public int getiSize() {
		return iSize;
	}
	public void setiSize(int iSize) {
		this.iSize = iSize;
	}
	public int getiTransparency() {
		return iTransparency;
	}
	public void setiTransparency(int iTransparency) {
		this.iTransparency = iTransparency;
	}
	String sMessage="";
	boolean bactiv=false;
	ArrayList<String> alTexte = new ArrayList<String>();
	
	public TimeLineMessage(Context context)
	{
	    super(context);
	    bactiv=true;
	}
	
	 
	@Override
	protected void onDraw(Canvas c)
	{ 
		super.onDraw(c);
		// A fresh Paint is built on every draw, so changes to size, position or transparency show
		// on the next redraw.
		Paint p = new Paint();
		
		p.setAntiAlias(true);
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		p.setTextSize(iSize);
		p.setTypeface(font);
		p.setTextAlign(Paint.Align.CENTER);
		p.setARGB(iTransparency, 90, 12, 60);
		for (int i = 0; i < alTexte.size(); i++) {
			// Baselines step by the text size: with iSize 20 and posy 100 they fall at 100, 120
			// and 140.
			c.drawText(alTexte.get(i), posx ,posy+i*iSize, p);
		}
	}
}
