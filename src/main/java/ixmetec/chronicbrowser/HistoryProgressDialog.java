/*
 * Shows a progress dialog with no title bar, built from the "progressdialog" layout, which is
 * looked up by name at runtime. The dialog has a header line, a main line and a small text line,
 * over a square image panel. Callers fill these through the setText, setSmallText, setTitelText
 * and setImage overloads. The back key opens a yes/no popup. Answering yes clears btransfer, and
 * callers read that flag through isBtransef.
 */
package ixmetec.chronicbrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The progress dialog
 *
 */
public class HistoryProgressDialog extends Dialog {
	
	TextView tv;
	TextView tvTitel;
	TextView tvsmalltext;
	LinearLayout ll;
	/**
	 * This static instance is shared by every dialog. It supplies the app type, which picks the
	 * font, and the language suffix used in string lookups.
	 */
	static AppProperties appprop = AppProperties.getInstance();
	/**
	 * Stays true until the user answers yes in the back-key popup. Apart from that, only
	 * setBtransef changes it.
	 */
	boolean btransfer = true;
	Context cRoot;
	
	public HistoryProgressDialog(Context context) {
		
		super(context);
		int iResource_TextView02=0;
		int iResource_TextView01=0;
		int iResource_TextView03=0;
		int iResource_LinearLayout01=0;
		cRoot = context;
		Resources resources = context.getResources();
	
 	    // getIdentifier returns 0 for an unknown name. findViewById then returns null, and the
 	    // first call on that view throws a NullPointerException.
 	    iResource_TextView02 = resources.getIdentifier("TextView02", "id",
    			context.getPackageName());
 	    iResource_TextView01 = resources.getIdentifier("TextView01", "id",
    			context.getPackageName());
 	    iResource_TextView03 = resources.getIdentifier("TextView03", "id",
 	    			context.getPackageName());
 	    iResource_LinearLayout01 = resources.getIdentifier("LinearLayout01", "id",
    			context.getPackageName());
	    // This must run before setContentView, because window features cannot be requested once
	    // content is added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(resources.getIdentifier("progressdialog", "layout",
				context.getPackageName()));
    tv=(TextView)findViewById(iResource_TextView02);
	tv.setTextSize(18); 
	// Style 1 is bold. App types starting with "WW2" use the bundled asset font, and all other app
	// types use the default face.
	if (appprop.getsAppType().startsWith("WW2")){
		Typeface tfww2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Rem-Blick.ttf");
		tv.setTypeface(tfww2,1);
	}
	else
		tv.setTypeface(null,1);
	
	tvTitel  = (TextView) findViewById(iResource_TextView01);
	if (appprop.getsAppType().startsWith("WW2")){
		tvTitel.setTextSize(18);
		Typeface tfww2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Rem-Blick.ttf");
		tvTitel.setTypeface(tfww2,1);
	}
	else{
		tvTitel.setTextSize(16);
		tvTitel.setTypeface(null,1);
	}
	
	tvsmalltext = (TextView)findViewById(iResource_TextView03);
	tvsmalltext.setTextSize(16);
	ll = 	(LinearLayout) findViewById(iResource_LinearLayout01);
	 ViewGroup.LayoutParams params = ll.getLayoutParams();
	 int iNewSize;  

     WindowManager wm = (WindowManager) getContext().getSystemService
         (Context.WINDOW_SERVICE);
	  Display display = wm.getDefaultDisplay();
	 int x = display.getWidth();
	 int y = display.getHeight();
	
	 // square of 6/10 of the smaller screen side
	 if (y < x)
		 iNewSize = ((int)(y/10))*6;
	 else
		 iNewSize = ((int)(x/10))*6;
	 
	 
	 // The division truncates before the multiply. For example, a 1085-pixel short side gives
	 // 108*6 = 648. These fields belong to the layout's own params object, so they are changed in
	 // place.
	 params.height = iNewSize;
	 params.width = iNewSize;
	 
	}

	public boolean isBtransef() {
		return btransfer;
	}

	public void setBtransef(boolean btransef) {
		this.btransfer = btransef;
	}
	
	public void setText(Spanned sText){
		tv.setText(sText);
	}

	public void setText(String sText){
		tv.setText(sText);
	}

	public void setSmallText(Spanned sText){
			tvsmalltext.setText(sText);
		}

	public void setSmallText(String sText){
			tvsmalltext.setText(sText);
		}

	
	 /**
	  * Returns true for every key, so no key reaches the default handling. The back key therefore
	  * does not close this dialog; it only opens the popup.
	  */
	 @Override public boolean onKeyDown(int keyCode, KeyEvent event)
	    {   
		 if (keyCode == KeyEvent.KEYCODE_BACK) { 
			  
			 //popup
			 AlertDialog.Builder alertbox = new AlertDialog.Builder(cRoot);       
			 // The resource name is a key prefix plus the language code from appprop.
			 alertbox.setMessage(getStringResourceByName("exitapp_"+appprop.getsAppLanguage()));       
			 alertbox.setPositiveButton(getStringResourceByName("antwortja_"+appprop.getsAppLanguage()),new OnClickListener(){       
			 @Override       
			 public void onClick(DialogInterface arg0, int arg1) {           
				 // The dialog itself stays open. Only callers that check isBtransef react to the
				 // answer.
				 btransfer = false;

		 }}); 
		 //Nein Button
		 alertbox.setNegativeButton(getStringResourceByName("antwortnein_"+appprop.getsAppLanguage()),new OnClickListener(){    
			 @Override    
			 public void onClick(DialogInterface arg0, int arg1) {     
			 }});
		 alertbox.show(); 
			 
		 }
		 return true;    
	    }
	/**
	 * An unknown name gives id 0. getString then throws, and the placeholder message is returned
	 * instead of crashing.
	 */
	private String  getStringResourceByName(String aString)
	 {
	  String sReturn;
		 try {
		  int resId =    	  cRoot.getResources().getIdentifier(aString, "string", 	  cRoot.getPackageName());
		  sReturn =   cRoot.getString(resId);
		 
		 } catch (Exception e) {
			 sReturn = "String not found for'"+aString+"'";
		 }
	  return sReturn;
	 }

	public void setImage(String sImage) {
		// replace removes every occurrence of ".jpg", so "map.jpg" looks up the drawable "map".
		String s = sImage.replace(".jpg", "");
		android.content.res.Resources resources = 	getContext().getResources();
		int resourceId = resources.getIdentifier(s, "drawable",
			getContext().getPackageName());
		// An unknown name gives id 0, and getDrawable throws here because nothing catches the
		// exception.
		Drawable d = resources.getDrawable(resourceId);
		ll.setBackgroundDrawable(d);
		ll.invalidate();
		
	}
	public void setTitelText(Spanned test) {
		
	
		tvTitel.setText(test);
	}
	public void setTitelText(String test) {
		
	
		tvTitel.setText(test);
	}
}
