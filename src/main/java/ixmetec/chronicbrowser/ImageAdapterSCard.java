/*
 * Builds the tiles for an Android Gallery of history events, reading the event list from
 * HistoryData on every count and view request. The constructor loads two placeholder bitmaps,
 * looks up localized strings and builds FileList, an image path per event in event order. getView
 * picks one of three tiles: an overview tile for type 2 with date and heading, a "?" tile for
 * non-clickable events, or a picture tile with a title caption. Picture tiles are decoded by
 * getEventBitmapforGallery_experiment, which caches the sample scale for the last requested size.
 * Tile geometry comes from init_Sizes, and getView reuses and changes the three shared
 * LayoutParams fields on each call.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ixmetec.library.Layouts;

public class ImageAdapterSCard extends BaseAdapter {

	/**
	 * Overview tile text size, passed to setTextSize without a unit and so read as scaled pixels.
	 */
	private static float iTextsizeUebersicht=14;
	int mGalleryItemBackground;
	
	private String stxtuebersicht;
	private String sBC;
	private String sAD;

	Context context;
	Context mContext;
	Bitmap bmleer=null;
	Bitmap bmna=null;
	int iImageSize=14;

	RelativeLayout.LayoutParams quadrat;
	RelativeLayout.LayoutParams sechszehntel;
	RelativeLayout.LayoutParams vierzehntel;
	int iTextsizeGalleryEvent=0;

	// cached sample scale for the last requested gallery image size
	int ioldsize_EventBitmapforGallery=0;
	int ioldscale_EventBitmapforGallery=0;

	/**
	 * Holds one entry per event at the index of that event, as it stood when the constructor ran;
	 * an empty string marks an event with no usable image name.
	 */
	List<String> FileList;
	int R_layout_roundedback=0;
	AppProperties appprop;
	Layouts layouts;
		
	/**
	 * Each placeholder prefers the .jpg file and falls back to the .jpa file; if neither decodes,
	 * BitmapFactory returns null and the field stays null.
	 */
	public ImageAdapterSCard(Context c, AppProperties apppropvalue, Layouts layoutsvalue, int iImageSize, int resourceId_roundedBack) {
		appprop=apppropvalue;
		layouts=layoutsvalue;
		
		context=c;
		R_layout_roundedback=resourceId_roundedBack;
		
		if(new File(appprop.getsImagesPath()+"/le/leer.jpg").exists())
			bmleer=BitmapFactory.decodeFile(appprop.getsImagesPath()+"/le/leer.jpg");
		else
			bmleer=BitmapFactory.decodeFile(appprop.getsImagesPath()+"/le/leer.jpa");
			
		if(new File(appprop.getsImagesPath()+"/na/na.jpg").exists())
			bmna=BitmapFactory.decodeFile(appprop.getsImagesPath()+"/na/na.jpg");
		else
			bmna=BitmapFactory.decodeFile(appprop.getsImagesPath()+"/na/na.jpa");

		init_Sizes(iImageSize);
		
		mContext = c;
		
		FileList = new ArrayList<String>();

		stxtuebersicht=getStringResourceByName("uebersicht_"+appprop.getsAppLanguage(),context);
		sBC=getStringResourceByName("bc_"+appprop.getsAppLanguage(),context);
		sAD=getStringResourceByName("ad_"+appprop.getsAppLanguage(),context);
		// Replaces the ASCII spelling of the resource text with the umlaut form.
		if(stxtuebersicht.equals("Uebersicht"))
			stxtuebersicht="Übersicht";
		
		ArrayList<Event> alEvents = HistoryData.getEvents();
		// Names under gruppen/ or kategorien/ and all other names of two or more characters are
		// stored unchanged; only empty or one-character names become "".
		for (int i = 0; i < alEvents.size(); i++) {
			String sFilename=alEvents.get(i).getsImage();
				if (sFilename.startsWith("gruppen/")) {
					FileList.add(sFilename);
				} else {
					if (sFilename.startsWith("kategorien/")) {
						FileList.add(sFilename);
					} else {
						if (sFilename.equals("") || sFilename.length() < 2)
							FileList.add("");
						else
							FileList.add(sFilename);
						}
				}
			}
		}

	/**
	 * Integer division truncates before multiplying, so 150 and 155 both give a 60 px band: text
	 * size 60*0.25=15 px, quadrat 150x150, sechszehntel 150x90, vierzehntel 150x60.
	 */
	public void init_Sizes(int iImageSizeValue){
		iImageSize=iImageSizeValue;
		
		int iRealhigh_of_textview=iImageSize/10*4;
		float factor=(float) 0.25;
		iTextsizeGalleryEvent=(int) (iRealhigh_of_textview*factor);	
		quadrat=new RelativeLayout.LayoutParams(iImageSize, iImageSize);
		sechszehntel=new RelativeLayout.LayoutParams(iImageSize,iImageSize/10*6);
		vierzehntel=new RelativeLayout.LayoutParams(iImageSize,iImageSize/10*4);
	}

	    
	    /**
	     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
	     * Resources.NotFoundException, which the catch turns into the returned "String not found"
	     * text.
	     */
	    String getStringResourceByName(String aString, Context context) {
	    	 String packageName = context.getPackageName();
	    	 String retString="";
			 try {
				 int resId = context.getResources().getIdentifier(aString, "string", packageName); 
				 retString=context.getString(resId);
			 } catch (Exception e) {
				 retString="String not found for'"+aString+"'";
			 }
			  
			return retString;
			}
	    
	    
	    
	/**
	 * Counts live HistoryData events rather than FileList, which was filled only once.
	 */
	public int getCount() {
		ArrayList<Event> alEvents = HistoryData.getEvents();
		return (alEvents.size());
	}

	/**
	 * The position itself serves as both item and id.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = null;
		
		ArrayList<Event> alEvents = HistoryData.getEvents();

		Event event = alEvents.get(position);

		// An overview tile puts the blank bitmap under a date band on the top 60 percent and the
		// heading band on the bottom 40 percent.
		if (event.getiType() == 2) {
			
				layout = new RelativeLayout(mContext);
				
				ImageView i = new ImageView(mContext);
				i.setImageBitmap(bmleer);
				quadrat.leftMargin = 0;
				quadrat.topMargin = 0;
				layout.addView(i, quadrat);

				String sDate=String.valueOf(event.getYear())+"";
				
				TextView tvnew = new TextView(mContext);
				
				if(appprop.getsAppType().startsWith("WW2"))
					tvnew.setTypeface(layouts.getTfww2());
				else
					tvnew.setTypeface(Typeface.SERIF);
			
				tvnew.setTextSize(iTextsizeUebersicht);
				tvnew.setGravity(Gravity.CENTER_VERTICAL |Gravity.CENTER_HORIZONTAL);
				
				tvnew.setBackgroundColor(Color.argb(120,250, 250, 250));
				
				tvnew.setTextColor(Color.BLACK);

				// Negative years show their absolute value with the BC text, so -44 shows 44;
				// years 0 to 299 get the AD text; later years are shown bare, with a short month
				// name before them when the month is not 0.
				if(Integer.parseInt(sDate)<0)
				{
					String sYearAnzeige=String.valueOf(Integer.parseInt(sDate)*-1);
					tvnew.setText(Html.fromHtml("<big>"+sYearAnzeige+"</big> "+""+sBC));
				}
				else
				{
					if(Integer.parseInt(sDate)<300)
					{
						tvnew.setText(Html.fromHtml("<big>"+sDate+"</big> "+""+sAD));
					}
					else
					{
						String sMonth=String.valueOf(event.getMonth());
						
						if(HBFunctions.isNumeric(sMonth))
						{
							if(!sMonth.equals("0"))
							{
								sMonth=Layouts.getMonthShort(Integer.parseInt(sMonth));
								sDate=sMonth+" "+sDate;
							}
						}
						tvnew.setText(Html.fromHtml("<big>"+sDate+"</big>"));
					}
				}
				sechszehntel.leftMargin = 0;
				sechszehntel.topMargin = 0;
				
				layout.addView(tvnew, sechszehntel);
				
				String sUeb=stxtuebersicht;
				
				tvnew = new TextView(mContext);
				tvnew.setText(sUeb.toString());
				tvnew.setTextSize(iTextsizeUebersicht);
				tvnew.setTypeface(null, Typeface.BOLD);
				
				tvnew.setWidth(iImageSize);
				tvnew.setBackgroundColor(Color.argb(120,250, 250, 250));

				tvnew.setTextColor(Color.BLACK);
				
				tvnew.setGravity(Gravity.CENTER);
				
				vierzehntel.leftMargin = 0;
				// Places the heading band right under the date band: for 150 px the top margin is
				// 150-60=90.
				vierzehntel.topMargin = iImageSize-(iImageSize/10*4);
				
				layout.addView(tvnew, vierzehntel);
				layout.setLayoutParams(new Gallery.LayoutParams(iImageSize,iImageSize));	

		}
		else{
			// A non-clickable event gets a plain "?" tile, with text four times the event text
			// size (60 px at a 150 px tile) on the rounded background resource.
			if (event.isBclickable() == false) {
					layout=new RelativeLayout(mContext);
					
					TextView tvnew = new TextView(mContext);
					
					
					String sChar="?";

					
					tvnew.setText(sChar+"");
					
					tvnew.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextsizeGalleryEvent*4);
					tvnew.setWidth(iImageSize);
					Color c=new Color();

					tvnew.setLineSpacing(-3, 1);
					tvnew.setTextColor(Color.WHITE);
					tvnew.setTypeface(null, Typeface.BOLD);
					tvnew.setGravity(Gravity.CENTER);
					quadrat.leftMargin = 0;
					quadrat.topMargin = 0;

					tvnew.setBackgroundResource(R_layout_roundedback);

					layout.addView(tvnew, quadrat);
			}
			else{
				if (event.getiType() != 2) {
					
					layout = new RelativeLayout(mContext);
					Bitmap bm=null;
				
					String sImage=event.getsImage();
					
					if(sImage.endsWith("/na.jpa")||sImage.endsWith("/na.jpg"))  
						bm=bmna;
					else{
						ImageView i = new ImageView(mContext);
						
						// FileList is looked up at the same position as the event; an empty entry
						// leaves the ImageView without a bitmap, but the view is still added.
						String sFileName=FileList.get(position).toString();
						if (sFileName.equals(""))
							bm=null;
						else
							bm=getEventBitmapforGallery_experiment( sFileName, iImageSize ,false);
					    if (bm != null)
							i.setImageBitmap(bm);
						layout.addView(i);
					}
					
					TextView tvnew = new TextView(mContext);
					
					String sTitle=event.getsEventTitle().toString();
					// Closes up spaces inside parentheses before HTML parsing, so "( 1945 )"
					// becomes "(1945)".
					tvnew.setText(Html.fromHtml(sTitle.replace("( ", "(").replace(" )", ")")));

					tvnew.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextsizeGalleryEvent);
					tvnew.setWidth(iImageSize);
					
					Color c=new Color();
					int iColor=Color.argb(120,250, 250, 250);
					
					tvnew.setBackgroundColor(iColor);
					tvnew.setLineSpacing(-3, 1);
					tvnew.setTextColor(Color.BLACK);
					
					if(appprop.getsAppType().startsWith("WW2"))
						tvnew.setTypeface(layouts.getTfww2(), Typeface.BOLD);
					else
						tvnew.setTypeface(null, Typeface.BOLD);
					
					tvnew.setGravity(Gravity.CENTER);
					
					vierzehntel.leftMargin = 0;
					// The caption uses the bottom 40 percent of the tile, the same band the
					// overview heading uses.
					vierzehntel.topMargin = iImageSize-(iImageSize/10*4);
					
					layout.addView(tvnew, vierzehntel);
					layout.setLayoutParams(new Gallery.LayoutParams(iImageSize,iImageSize));
				}
			}
		}
		return layout;
	}
	
	
	
	/**
	 * Returns null when HBFunctions finds no file or an exception occurs, and bmna when decoding
	 * yields nothing. A null or empty name is replaced by the placeholder name, using .jpg when
	 * sImageExtension is empty and .jpa otherwise.
	 */
	public Bitmap getEventBitmapforGallery_experiment(String sImage,int iSize,boolean bsavemode){
		Bitmap bm=null;
		
		String naimage="na.jpa";
		
		if (appprop.sImageExtension.equals(""))
			naimage="na.jpg";
		
		if(sImage==null){
			sImage=naimage;
		}
		
		if(sImage.equals("")){
			sImage=naimage;
		}
		
		boolean bimageexists=false;
		
		try{
			 		
			File fImage=HBFunctions.getEventPictureFile(appprop.getsImagesPath(), sImage);
			if(fImage!=null)
				bimageexists=true;
			
			if(bimageexists){
			
				 int scale=1;
				 
				 // Reads the image bounds only when iSize differs from the last call; otherwise it
				 // reuses the cached scale, so any image requested at an unchanged size gets the
				 // scale worked out for an earlier image.
				 if(ioldsize_EventBitmapforGallery!=iSize){
					 //Decode with inJustDecodeBounds=true to check dimensions
				     final BitmapFactory.Options options = new BitmapFactory.Options();
				     options.inJustDecodeBounds = true;
				     
				     InputStream myInputStream = new FileInputStream( fImage );
				     try {
				    	 BitmapFactory.decodeStream(myInputStream, null, options);
				     } finally {
				    	 myInputStream.close();
				     }
				    
				      //Find the correct scale value. It should be the power of 2.
				      while (options.outWidth/scale/2 >= iSize
				                 && options.outHeight/scale/2 >= iSize) 
				        	scale*=2;
					 ioldscale_EventBitmapforGallery=scale;
					 ioldsize_EventBitmapforGallery=iSize;
				}else
					scale=ioldscale_EventBitmapforGallery;
				 
				// in save mode fall back to the placeholder when the bitmap would not fit in memory
				if (bsavemode && !HBFunctions.checkBitmapFitsInMemory(iSize, iSize, 2)) {
					bm =bmna;
				}else{
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = scale;
					InputStream myInputStream = new FileInputStream( fImage );
					try {
						bm=BitmapFactory.decodeStream(myInputStream, null, options);
					} finally {
						myInputStream.close();
					}
			    	
			    	// Only sizes above 200 are stretched to an exact iSize square; smaller
			    	// requests keep the sampled dimensions.
			    	if (iSize>200 && bm!=null)
						bm=Bitmap.createScaledBitmap(bm, iSize,iSize , true);
					// A failed decode falls back to the preloaded placeholder and, in the TEST app
					// type, shows a toast naming the image.
					if(bm==null){
						bm=bmna;
						if(appprop.getsAppType().equals("TEST"))
							 doMessage("no Picture found: "+sImage);
					}
				}
						
			}
		}catch (Exception e) {
			// Any exception, such as a failed file read, yields null rather than the placeholder.
			bm=null;
			if(appprop.getsAppType().equals("TEST"))
				 doMessage("no Picture found: "+sImage);
		}	
			
		return bm;
	}
	
	  /**
	   * Shows a short toast through the Context given to the constructor.
	   */
	  private void doMessage(String message)
	  {
	    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	  }

}
