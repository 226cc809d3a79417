/*
 * Shows the bookmark list stored as semicolon-separated lines in a file under the app's history
 * path, with an extra first row for adding a bookmark. getBookmarks reads and sorts the file, then
 * puts that row at index 0. onCreate and the delete handler turn the list into three parallel
 * string lists for EventsAdapter, so a row position is also an index into alBookmarks. Tapping row
 * 0 builds a bookmark from the calling screen's intent extras and rewrites the file through
 * savebookmarkstofile. Tapping any other row returns that bookmark's fields to the caller as a
 * result intent.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.StringTokenizer;

public class BookmarkActivity   extends ListActivity  
{

	/**
	 * Item ids for the long-press menu: Menu.NONE is 0 and Menu.FIRST is 1, so
	 * onContextItemSelected can tell the two entries apart.
	 */
	private static final int MENU_DELETE = Menu.NONE;
	private static final int MENU_CANCEL = Menu.FIRST;
	/**
	 * Bookmarks in display order; index 0 is the add-bookmark entry inserted by getBookmarks, and
	 * list row positions index directly into this list.
	 */
	ArrayList<Bookmark> alBookmarks;
	String[] DayOfWeek = { "Ein Eintrag" };
	ArrayAdapter<String> arrayadapter;
	/**
	 * Shared settings singleton that supplies the file paths, database names and the app language
	 * code used to pick localized strings.
	 */
	static AppProperties appprop=null;

	/**
	 * Context of the screen that opened this activity, copied from the intent extras in onCreate
	 * and used only when row 0 creates a new bookmark.
	 */
	String sActualWikiid="";
	String sActualTitle="";
	String sActualDate="";
	String sActualYear="";
	String sActualMonth="";
	String sType="";
	String sTextType="";
	String sPosition="";
	String sX="";
	String sY="";
	String sSection="";
	String sScale="";
	String sTimelineYPosition="";
 
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appprop=AppProperties.getInstance();
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		requestWindowFeature(Window.FEATURE_PROGRESS);  
		DisplayMetrics metrics = new DisplayMetrics();
		Display dsp = getWindowManager().getDefaultDisplay(); 
		dsp.getMetrics(metrics);

		
		// Kontextmenu bei langen Drücken auf die ListView
		registerForContextMenu(getListView());
		
		alBookmarks = getBookmarks();
		String[] ss = new String[alBookmarks.size()];

		// The starting intent must carry extras; keys missing from them come back as null.
		sActualWikiid=getIntent().getExtras().getString("wikiid");
		sActualTitle=getIntent().getExtras().getString("titel");
		sActualDate=  getIntent().getExtras().getString("date");
		sActualYear=  getIntent().getExtras().getString("year");
		sActualMonth=  getIntent().getExtras().getString("month");
		sType=getIntent().getExtras().getString("type");
		sTextType=getIntent().getExtras().getString("texttype");
		sPosition=getIntent().getExtras().getString("position");
		sX=getIntent().getExtras().getString("posX");
		sY=getIntent().getExtras().getString("posY");
		sScale=getIntent().getExtras().getString("scalemap");
		sTimelineYPosition=getIntent().getExtras().getString("timelinepos");		
		
		sSection=getIntent().getExtras().getString("section");
		// Defaulting these to empty strings lets onListItemClick call sType.equals without a null
		// check; title, date, wiki id, text type, coordinates and timeline position stay null when
		// absent.
		if (sPosition==null) sPosition="";
		if (sType==null) sType="";		
		if (sSection==null) sSection="";
		if (sScale==null) sScale="";
		if (sActualYear==null) sActualYear="";
		if (sActualMonth==null) sActualMonth="";

		// The parallel arrays share indexes with alBookmarks, so EventsAdapter gets the name, wiki
		// id and date of each row at the same position.
		String[] arraytext=new String[alBookmarks.size()];
		String[] arraywikiid=new String[alBookmarks.size()];
		String[] arraydatum=new String[alBookmarks.size()];

		for(int i=0;i<alBookmarks.size();i++) {
			arraytext[i]=alBookmarks.get(i).sName;
			arraywikiid[i]=alBookmarks.get(i).sWikiid;
			arraydatum[i]=alBookmarks.get(i).sDate;
		}
		
		
		
		ArrayList<String> lsttest = new ArrayList<String>();
		ArrayList<String> lstwikiid = new ArrayList<String>();
		ArrayList<String> lstdatum = new ArrayList<String>();

		// Array-Daten in eine ArrayList transferieren:
		lsttest.addAll(Arrays.asList(arraytext));
		lstwikiid.addAll(Arrays.asList(arraywikiid));
		lstdatum.addAll(Arrays.asList(arraydatum));

		Bitmap bmBookark;
		// Resources are looked up by name at runtime; getIdentifier yields 0 for a name that does
		// not exist.
		bmBookark = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("bookmark","drawable",getPackageName()));

		int iRowResourceId=getResources().getIdentifier("bookmarkrow", "layout", getPackageName());
		int iEventyearResourceId=getResources().getIdentifier("eventyear", "id", getPackageName());
		int iEventtextResourceId=getResources().getIdentifier("eventtext", "id", getPackageName());
		int iIconResourceId=getResources().getIdentifier("icon", "id", getPackageName());


		arrayadapter = new EventsAdapter(this, lsttest, lstwikiid, lstdatum, appprop.getsImagesPath(), appprop.getsDatabasePath(), appprop.getsDatabasename(),bmBookark,iRowResourceId,iEventyearResourceId,iEventtextResourceId,iIconResourceId);

		// EventsAdapter is defined in another class
		setListAdapter(arrayadapter);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info;
		try
		{
			// Only long presses on list items supply AdapterContextMenuInfo; any other menu info
			// leaves the menu empty.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		}
		catch (ClassCastException e)
		{
			Log.e("bad menuInfo", "bad menuInfo", e);
			return;
		}
		
		getListAdapter().getItemId(info.position);
		
		// Labels are German only when the language code is exactly "de"; every other code gets
		// English.
		if(appprop.getsAppLanguage().equals("de")) {
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Entfernen");
			menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, "Abbrechen");
		}
		else {
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "delete");
			menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, "cancel");
		}
	}
	
	public boolean onContextItemSelected(MenuItem item)
	{

		AdapterView.AdapterContextMenuInfo info = null;
		try
		{
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		}
		catch (ClassCastException e)
		{
		}

		// Delete changes the in-memory list, rewrites the file, then rebuilds the list and adapter
		// from the file, so the rows follow the sorted, saved order.
		if (item.getItemId() == MENU_DELETE)
		{
			int ipos = info.position;
			// Removing row 0 drops only the add-bookmark entry, which is never written to the
			// file, and getBookmarks puts it back on reload.
			alBookmarks.remove(ipos);
			String delete = (String) getListView().getAdapter().getItem(ipos);
			arrayadapter.remove(delete);
			// Saving sorts alBookmarks in place, which is why the list is reloaded from the file
			// instead of being reused.
			savebookmarkstofile();

			alBookmarks.clear();
			alBookmarks = getBookmarks();
			String[] ss = new String[alBookmarks.size()];
			String[] arraytext=new String[alBookmarks.size()];
			String[] arraywikiid=new String[alBookmarks.size()];
			String[] arraydatum=new String[alBookmarks.size()];
				
			for(int i=0;i<alBookmarks.size();i++) {
				arraytext[i]=alBookmarks.get(i).sName;
				arraywikiid[i]=alBookmarks.get(i).sWikiid;
				arraydatum[i]=alBookmarks.get(i).sDate;
			}
			
			
			
			ArrayList<String> lsttest = new ArrayList<String>();
			ArrayList<String> lstwikiid = new ArrayList<String>();
			ArrayList<String> lstdatum = new ArrayList<String>();

			// Array-Daten in eine ArrayList transferieren:
			lsttest.addAll(Arrays.asList(arraytext));
			lstwikiid.addAll(Arrays.asList(arraywikiid));
			lstdatum.addAll(Arrays.asList(arraydatum));

			Bitmap bmBookark;
			bmBookark = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("bookmark","drawable",getPackageName()));

			int iRowResourceId=getResources().getIdentifier("bookmarkrow", "layout", getPackageName());
			int iEventyearResourceId=getResources().getIdentifier("eventyear", "id", getPackageName());
			int iEventtextResourceId=getResources().getIdentifier("eventtext", "id", getPackageName());
			int iIconResourceId=getResources().getIdentifier("icon", "id", getPackageName());


			// Same construction as in onCreate; both copies must change together if the row layout
			// or the adapter arguments change.
			arrayadapter = new EventsAdapter(this, lsttest, lstwikiid, lstdatum, appprop.getsImagesPath(), appprop.getsDatabasePath(), appprop.getsDatabasename(),bmBookark,iRowResourceId,iEventyearResourceId,iEventtextResourceId,iIconResourceId);

			// EventsAdapter is defined in another class
			setListAdapter(arrayadapter);
 
  
		}
		else
		{
			// Cancel needs no action beyond closing the menu.
			if (item.getItemId() == MENU_CANCEL)
			{
			}
		}
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				Intent data = new Intent();
				// The caller receives RESULT_OK with the wiki id "nichts" in place of a bookmark's
				// id.
				data.putExtra("wikiid", "nichts");
				// When this activity is hosted inside a parent activity, the result has to be set
				// on the parent to reach the caller.
				if (getParent() == null)
					setResult(Activity.RESULT_OK, data);
				else
					getParent().setResult(Activity.RESULT_OK, data);
				this.finish();
				break;
			}
		}

		// The key event still goes to the superclass after finish().
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		l.setSelected(true);

		
		// Row 0 is always the add-bookmark entry, so a tap there stores the calling screen's
		// location instead of opening a bookmark.
		if(position==0) {
			Bookmark bnew=new Bookmark();
			
			bnew.setsName(sActualTitle);
			bnew.setsDate(sActualDate);
			bnew.setsType(sType);
			bnew.setsTextType(sTextType);
			bnew.setsTextPosition(sPosition);
			bnew.setsSection(sSection);
			bnew.setsYear(sActualYear);
			bnew.setsMonth(sActualMonth);
			
			// World-map bookmarks keep the map position and scale and are named with the localized
			// mapat_ label followed by the date.
			if(sType.equals("worldmap")) {
				bnew.setsX(sX);
				bnew.setsY(sY);
				bnew.setsScale(sScale);
				String sTitleLanguage=getStringResourceByName("mapat_"+appprop.getsAppLanguage());
				bnew.setsName(sTitleLanguage+" "+sActualDate);
			}
			
			if(sType.equals("textbookmark")) {
				bnew.setsWikiid(sActualWikiid);
			}
			
			// Timeline bookmarks keep the wiki id, the vertical scroll position and a localized
			// timelineat_ name plus the date.
			if(sType.equals("timeline")) {
				bnew.setsWikiid(sActualWikiid);
				String sTitleLanguage=getStringResourceByName("timelineat_"+appprop.getsAppLanguage());
				bnew.setsName(sTitleLanguage+" "+sActualDate);
				bnew.setsTimelineYPosition(this.sTimelineYPosition);
			}

			// The bookmark is saved and the activity finishes right after the toast, without
			// setting a result intent on this path.
			alBookmarks.add(bnew);
			
			savebookmarkstofile();
			Toast.makeText(this, getStringResourceByName("lesezeichengesetzt_"+appprop.getsAppLanguage()), Toast.LENGTH_SHORT).show();
			
		}
		else {
			// Fields parsed from shorter lines may be null; all except wiki id, text type and
			// timeline position are replaced by empty strings before being returned.
			String sWikiid=alBookmarks.get(position).sWikiid;
			String sTitle=alBookmarks.get(position).sName;
			String sType=alBookmarks.get(position).sType;
			String sPosition=alBookmarks.get(position).sTextPosition;
			String sSection=alBookmarks.get(position).sSection;
			String sTextType=alBookmarks.get(position).sTextType;
			String sX=alBookmarks.get(position).sX;
			String sY=alBookmarks.get(position).sY;
			String sScale=alBookmarks.get(position).sScale;
			String sYear=alBookmarks.get(position).sYear;
			String sMonth=alBookmarks.get(position).sMonth;					
			String sTimelineYPosition=alBookmarks.get(position).sTimelineYPosition;
			
			if (sSection==null) sSection="";
			if (sPosition==null) sPosition="";
			if (sType==null) sType="";			
			if (sTitle==null) sTitle="";
			if (sX==null) sX="";
			if (sY==null) sY="";
			if (sScale==null) sScale="";
			if (sYear==null) sYear="";
			if (sMonth==null) sMonth="";
						
			// Result keys differ from the ones read in onCreate ("posx" versus "posX", "scale"
			// versus "scalemap", "title" versus "titel"), so the caller must read these names.
			Intent data = new Intent();
			data.putExtra("wikiid", sWikiid);
			data.putExtra("title", sTitle);
			data.putExtra("function", "bookmark");			
			data.putExtra("type", sType);
			data.putExtra("texttype", sTextType);
			data.putExtra("position", sPosition);
			data.putExtra("section", sSection);
			data.putExtra("posx",sX);
			data.putExtra("posy",sY);
			data.putExtra("scale",sScale);
			data.putExtra("year",sYear);
			data.putExtra("month",sMonth);
			data.putExtra("timelinepos",sTimelineYPosition);
		
			if (getParent() == null)
				setResult(Activity.RESULT_OK, data);
			else
				getParent().setResult(Activity.RESULT_OK, data);			
		}
		
		
			finish();
			
	}

 
	/**
	 * Uses Bookmark's natural ordering, so Bookmark must implement Comparable.
	 */
	public void sortBookmarks() {
		Collections.sort(alBookmarks);
	}
	
	/**
	 * Rewrites the whole file from alBookmarks: deletes it, sorts the list, then writes one line
	 * per bookmark with 13 fields joined by ';' in the column order getBookmarks parses.
	 */
	public void savebookmarkstofile()
	{
		// alte Bookmark-Datei löschen
		File fbookmarkfile = new File(appprop.getsHistoryBrowserPath()+appprop.getsBookmarkFile());
		if (fbookmarkfile.exists())
		{
			fbookmarkfile.delete();
		}
		
		try
		{
			File gpxfile = new File(appprop.getsHistoryBrowserPath()+appprop.getsBookmarkFile());
			FileWriter gpxwriter = new FileWriter(gpxfile);
			BufferedWriter out = new BufferedWriter(gpxwriter);

			sortBookmarks();
			for (int i = 0; i < alBookmarks.size(); i++)
			{
				// The add-bookmark entry, marked by the wiki id addbookmark, is never persisted.
				if(!alBookmarks.get(i).sWikiid.equals("addbookmark")) {
					out.write(alBookmarks.get(i).sName + ";"+alBookmarks.get(i).sWikiid+";"+alBookmarks.get(i).sDate+";"+alBookmarks.get(i).sType+";"+alBookmarks.get(i).sTextType+";"+alBookmarks.get(i).sTextPosition+";"+alBookmarks.get(i).sSection+";"+alBookmarks.get(i).sX+";"+alBookmarks.get(i).sY+";"+alBookmarks.get(i).sScale+";"+alBookmarks.get(i).sYear+";"+alBookmarks.get(i).sMonth+";"+alBookmarks.get(i).sTimelineYPosition+ "\n");
					out.flush();
				}				
			}
			out.close();				
			gpxwriter.close();
		} 
		catch (IOException e)
		{
			Toast.makeText(this, "Bookmark konnte nicht geschrieben werden !", Toast.LENGTH_LONG).show();				
		}
	}

	
	/**
	 * Parses each file line into a Bookmark, sorts the list and inserts the add-bookmark entry at
	 * index 0; a missing file yields a list holding only that entry.
	 */
	public ArrayList<Bookmark> getBookmarks()
	{
		ArrayList<Bookmark> alBookmarks = new ArrayList<Bookmark>();	
		String sPath = appprop.getsHistoryBrowserPath()+appprop.getsBookmarkFile();
		File f = new File(sPath);
		if (f.exists())
		{
			try
			{
				FileReader fr = new FileReader(sPath);
				BufferedReader br = new BufferedReader(fr);
				String zeile;
				while ((zeile = br.readLine()) != null)
				{
					if(zeile!=null) {
						Bookmark abookmark= new Bookmark();
						// Defaults for lines with fewer columns, so a line with only name, wiki id
						// and date becomes a timeline bookmark.
						abookmark.setsType("timeline");
						abookmark.setsTextType("");
						abookmark.setsTextPosition("");
						abookmark.setsSection("");
						
						// Damit nachträglich die Spaltenanzahl privater Bookmarks nicht durcheinander kommt...
						for(int i=0;i<10;i++)
							zeile=zeile.replace(";;","; ;");
						
						// dann parsen
						StringTokenizer sttokenizer=new StringTokenizer(zeile,";");
						// StringTokenizer skips empty fields, so the replace loop turns each ";;"
						// into "; ;" to keep every column in place, and trim() turns the space
						// back into "". Because replace does not match overlapping pairs, one pass
						// turns ";;;" into "; ;;" and a second pass gives "; ; ;".
						int iSpalte=0;
						while (sttokenizer.hasMoreElements()) {
							String sElement=sttokenizer.nextToken().trim();
							// Column order matches the line written by savebookmarkstofile; tokens
							// past column 12 are ignored.
							if (iSpalte==0) abookmark.setsName(sElement);
							if (iSpalte==1) abookmark.setsWikiid(sElement); 
							if (iSpalte==2) abookmark.setsDate(sElement);
							if (iSpalte==3) abookmark.setsType(sElement);
							if (iSpalte==4) abookmark.setsTextType(sElement);
							if (iSpalte==5) abookmark.setsTextPosition(sElement);
							if (iSpalte==6) abookmark.setsSection(sElement);
							if (iSpalte==7) abookmark.setsX(sElement);
							if (iSpalte==8) abookmark.setsY(sElement);
							if (iSpalte==9) abookmark.setsScale(sElement);
							if (iSpalte==10) abookmark.setsYear(sElement);
							if (iSpalte==11) abookmark.setsMonth(sElement);
							if (iSpalte==12) abookmark.setsTimelineYPosition(sElement);

							iSpalte++;
						}
						// Lines without a year column get year and month from the date: "1990"
						// gives year 1990, "07.1990" gives month 07 and year 1990, "14.07.1789"
						// gives month 07 and year 1789.
						if(abookmark.getsYear().equals("")) {
					//		alte private Bookmarks ohne Jahreszahl- und Monatsangabe !
							try {
								String sDate=abookmark.getsDate();
								// Only a date longer than one character is trimmed, so "." alone
								// is kept and produces no tokens.
								if(sDate.startsWith(".") && sDate.length()>1) {
									sDate=sDate.substring(1, sDate.length());
								}
								if(!sDate.equals("")) { 
									StringTokenizer strok=new StringTokenizer(sDate,".");
									ArrayList<String> alTokes=new ArrayList<String>();
									while (strok.hasMoreElements()) {
										alTokes.add(strok.nextToken());
									}
									// Dates with more than three parts leave year and month unset,
									// and any exception in this block leaves them unset as well.
									if(alTokes.size()==1) {
										// Nur Jahr
										String iYear=alTokes.get(0);
										abookmark.setsYear(iYear);
									}
									else  if(alTokes.size()==2) {
										// Monat+Jahr oder Tag + Monat
										String iYear=alTokes.get(1);
										String iMonth=alTokes.get(0);
										abookmark.setsYear(iYear);
										abookmark.setsMonth(iMonth);
									}
									else  if(alTokes.size()==3) {
									  // Tag+Monat+Jahr
									  String iYear=alTokes.get(2);
									  String iMonth=alTokes.get(1);
									  abookmark.setsYear(iYear);
									  abookmark.setsMonth(iMonth);
									}
								}									
							}
							catch (Exception ex){
								// Nichts
							}
						}
						
						alBookmarks.add(abookmark);
					}				
				}
		
				br.close();
				// The list is sorted before the add-bookmark entry is inserted, so sorting cannot
				// move that entry off row 0.
				Collections.sort(alBookmarks);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{

			Bookmark addbookmarkelement_emptyfile=new Bookmark();
		}
		
		Bookmark addbookmarkelement_first=new Bookmark();
		String sBokkmarktext=getStringResourceByName("lesezeichenerstellen_"+appprop.getsAppLanguage());
		addbookmarkelement_first.setsName(sBokkmarktext);
		// This wiki id marks the entry so that savebookmarkstofile skips it.
		addbookmarkelement_first.setsWikiid("addbookmark");
		alBookmarks.add(0,addbookmarkelement_first);
		
		return alBookmarks;
	}


	
	/**
	 * Parses the three-column format title;wikiid;date and puts the add-bookmark entry first,
	 * without sorting. For example, "Rome;123;1.1.1990" yields title Rome, wiki id 123 and date
	 * 1.1.1990. Everything after the second ';' becomes the date, and lines without ';' are
	 * skipped.
	 */
	public ArrayList<Bookmark> getBookmarks_old()
	{
		ArrayList<Bookmark> alBookmarks = new ArrayList<Bookmark>();	
		String sPath = appprop.getsHistoryBrowserPath()+appprop.getsBookmarkFile();
		Bookmark addbookmarkelement=new Bookmark();
		
		String sBokkmarktext=getStringResourceByName("lesezeichenerstellen_"+appprop.getsAppLanguage());
		
		addbookmarkelement.setsName(sBokkmarktext);
		addbookmarkelement.setsWikiid("addbookmark");
		alBookmarks.add(addbookmarkelement);
				  
		
		File f = new File(sPath);
		if (f.exists())
		{
			try
			{
				FileReader fr = new FileReader(sPath);
				BufferedReader br = new BufferedReader(fr);
				String zeile;
				while ((zeile = br.readLine()) != null)
				{
					if(zeile!=null && zeile.contains(";")) {
						int itrenner1=zeile.indexOf(";");

						String sTitel=zeile.substring(0, itrenner1);

						int itrenner2=zeile.indexOf(";", itrenner1+1);

						String sWikiid=zeile.substring(itrenner1+1,itrenner2);

						String sDatum=zeile.substring(itrenner2+1,zeile.length());

						Bookmark a= new Bookmark();
						a.setsName(sTitel);
						a.setsWikiid(sWikiid);
						a.setsDate(sDatum);

						alBookmarks.add(a);
					}				
				}
		
				br.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{

			Bookmark addbookmarkelement_emptyfile=new Bookmark();
		}
		return alBookmarks;
	}

	
	/**
	 * A missing name gives resource id 0, getString then throws, and the caught exception yields a
	 * readable placeholder instead of the string.
	 */
	String getStringResourceByName(String aString)
	{
		String sReturn;
		try
		{
			int resId = getResources().getIdentifier(aString, "string", getPackageName());
			sReturn = getString(resId);
		}
		catch (Exception e)
		{
			sReturn = "String not found for'"+aString+"'";
		}
		return sReturn;
	}

}
