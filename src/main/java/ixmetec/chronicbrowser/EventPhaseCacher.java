package ixmetec.chronicbrowser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * Class to store/load events/phases to/from db (-> for faster loading)
 */
public class EventPhaseCacher implements Serializable {
	
	/**
	 * Must be set before getPhasesfromCache or cacheEvents. Those send a message outside any try,
	 * so a null handler throws from them. In getEventsfromCache the same failure is caught and the
	 * method returns false.
	 */
	Handler loadHandler;
	
	/**
	 * Loading handler -> display
	 * @return the loading handler
	 */
	public Handler getLoadHandler() {
		return loadHandler;
	}

	/**
	 * Loading handler -> display
	 * @param loadHandler the loading handler
	 */
	public void setLoadHandler(Handler loadHandler) {
		this.loadHandler = loadHandler;
	}

	/**
	 * get events from Cache
	 * @param connection
	 * @param alEvents
	 * @param sType
	 * @param sMessage
	 * @return true if the events were loaded
	 */
	public boolean getEventsfromCache(SQLiteDatabase connection,ArrayList<Event> alEvents,String sType,String sMessage){
		boolean bsucess=false;
		
		try
		{
			String sSQL="Select Name from eventphasecache where DataType=? order by sortorder asc;";
			
			Cursor c=connection.rawQuery(sSQL, new String[]{String.valueOf(sType)});
			ArrayList<String> alNames=new  ArrayList<String>();
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs.
			c.moveToFirst();
			while(!c.isAfterLast())
			{
				String sName=c.getString(0);
				alNames.add(sName);
				c.moveToNext();
			}
			c.close();
			int iAnzahl=alNames.size();
						
			for(int i=0;i<iAnzahl;i++)
			{
				Object o=getObjectfromCache(alNames.get(i),connection);
				Log.v("Debug Start :","getObjectfromCache "+i);
				// Progress text is sMessage plus position, e.g. the third of 5 chunks gives
				// "<sMessage> 3/5".
				sendMessagetoHandler(sMessage+" "+(i+1)+"/"+iAnzahl, loadHandler);
				EventsCache ec=(EventsCache)o;
				for(int e=0;e<ec.alEvents.size();e++)
				{
					// Appends copies rather than the deserialized instances, so each added event
					// gets a new default label position.
					Event enewevent=new Event();
					enewevent.copy(ec.alEvents.get(e));
					alEvents.add(enewevent);
				}
			}
				
			Log.v("Debug Start :","getEventsfromCache fertig");
			bsucess=true;
		} 
		catch (Exception e) 
		{
			System.out.println(e.getStackTrace());
		}
		
		return bsucess;
	}
	
	/**
	 * check that the first cached event can be read
	 * @param connection
	 * @return true if the event cache is readable
	 */
	public boolean checkEventCache(SQLiteDatabase connection){
		boolean bsucess=false;
		
		try
		{
			// This literal must equal the sType passed to cacheEvents, or the check fails even
			// though events are cached.
			String sSQL="Select Name from eventphasecache where DataType='eventcache' order by sortorder asc;";
			
			Cursor c=connection.rawQuery(sSQL, null);
			ArrayList<String> alNames=new  ArrayList<String>();
			c.moveToFirst();
			while(!c.isAfterLast())
			{
				String sName=c.getString(0);
				alNames.add(sName);
				c.moveToNext();
			}
			c.close();
			int iAnzahl=alNames.size();
						
			Object o=getObjectfromCache(alNames.get(0),connection);
			EventsCache ec=(EventsCache)o;
			Event enewevent=new Event();
			enewevent.copy(ec.alEvents.get(0));
			int i=enewevent.getYear();
			bsucess=true;	
		} 
		catch (Exception e) 
		{
			System.out.println(e.getStackTrace());
		}
		
		return bsucess;
	}
	
	/**
	 * get Phases from Cache
	 * @param connection
	 * @param alPhases
	 * @param sMessage
	 */
	public boolean getPhasesfromCache(SQLiteDatabase connection,ArrayList<Phase> alPhases,String sMessage)
	{
		// Sent before the try, so a null loadHandler throws here instead of returning false.
		sendMessagetoHandler(sMessage, loadHandler);
		boolean bsucess=false;
		
		try
		{
			// The name must match the one cachePhases writes. Any failure, including a missing
			// row, returns false without a log entry.
			Object o=getObjectfromCache("Phasecache",connection);
			
			PhasesCache pc=(PhasesCache)o;
			
			for(int e=0;e<pc.alPhases.size();e++)
			{
				Phase p=new Phase();
				p.copy(pc.alPhases.get(e));
				alPhases.add(p);
			}
			bsucess=true;
			
		} 
		catch (Exception e) 
		{
		}
		
		return bsucess;
	}
	
	/**
	 * Store Events to Cache
	 * @param alEvents
	 * @param connection_w
	 * @param sType
	 * @param iTeilen number of parts to split the events into (0 = one part)
	 */
	public void cacheEvents(ArrayList<Event> alEvents,SQLiteDatabase connection_w,String sType,int iTeilen)
	{
		ArrayList<Event> alEventsTemp=new ArrayList<Event>();
		int iCounter=0;
		sendMessagetoHandler("Cache Events ...", loadHandler);
		// iTeilen 0 writes one row named sType+" 0", even for an empty list. With iTeilen above 0,
		// an empty list writes no row.
		if(iTeilen==0)
		{
			EventsCache ec=new EventsCache();
			ec.setAlEvents(alEvents);
			cacheEventsObjectCache2Db(connection_w,sType+" "+iCounter,iCounter,ec,sType);
		}
		else
		{
			int iAnzahlelemente=alEvents.size();
			// Integer division sets the chunk size, e.g. 10 events and iTeilen 3 give size 3 and
			// four rows (3,3,3,1). With fewer events than parts, or a negative iTeilen, the size
			// is 1.
			int iAnzahlelementeTeil=Math.max(1,iAnzahlelemente/iTeilen);
			for(int i=0;i<alEvents.size();i++)
			{
				// The size check skips the boundary at i == 0. The counter doubles as sortorder,
				// so getEventsfromCache reads the chunks back in this order.
				if(i%iAnzahlelementeTeil==0&&alEventsTemp.size()>0)
				{
					EventsCache ec=new EventsCache();
					ec.setAlEvents(alEventsTemp);
					cacheEventsObjectCache2Db(connection_w,sType+" "+iCounter,iCounter,ec,sType);
					// Cleared only after the chunk has been serialized to bytes, so the written
					// row keeps its events.
					alEventsTemp.clear();
					iCounter++;
				}
				alEventsTemp.add(alEvents.get(i));
			}	
			if(alEventsTemp.size()>0)
			{
				EventsCache ec=new EventsCache();
				ec.setAlEvents(alEventsTemp);
				cacheEventsObjectCache2Db(connection_w,sType+" "+iCounter,iCounter,ec,sType);
				alEventsTemp.clear();			
			}
		}	
	}
	
	/**
	 * Store Phases to Cache
	 * @param alPhases
	 * @param connection_w
	 */
	public void cachePhases(ArrayList<Phase> alPhases,SQLiteDatabase connection_w)
	{
		PhasesCache phasecache=new PhasesCache();
		phasecache.setAlPhases(alPhases);
		sendMessagetoHandler("Cache Phases ...", loadHandler);
		cachePhasesObjectCache2Db(connection_w,"Phasecache",0,phasecache,"Phasecache");
	}
	
	/**
	 * create cache table in db
	 * @param sqlitedatabase
	 * @return true if the table was created
	 */
	public boolean createCacheTable(SQLiteDatabase sqlitedatabase)
	{
		// Also false when the table already exists, since CREATE TABLE then fails.
		boolean bsuccess=false;
		try
		{
			String sSQL="CREATE TABLE eventphasecache ( "+
					"Name  varchar(50), "+
					" sortorder  integer, "+
					" blobdata   blob, "+
					" DataType   varchar(50))";
			sqlitedatabase.execSQL(sSQL);
			bsuccess=true;
		}
		catch(Exception e)
		{
			
		}
		return bsuccess;
	}
	
	/**
	 * create test cache table in db
	 * @param sqlitedatabase
	 * @return true if the table was created
	 */
	public boolean createCacheTable_TEST(SQLiteDatabase sqlitedatabase)
	{
		boolean bsuccess=false;
		try
		{
			String sSQL="CREATE TABLE eventphasecache_TEST ( "+
					"Name  varchar(50))";
			sqlitedatabase.execSQL(sSQL);
			bsuccess=true;
		}
		catch(Exception e)
		{
			
		}
		return bsuccess;
	}
	
	public boolean deleteCacheTable(SQLiteDatabase sqlitedatabase){
		boolean bsuccess=false;
		try{
			// Removes all rows but keeps the table.
			String sSQL="DELETE FROM eventphasecache";
			Log.v("DELETE FROM eventphasecache", "DELETE FROM eventphasecache");
			sqlitedatabase.execSQL(sSQL);
			bsuccess=true;
		}
		catch(Exception e)
		{
			bsuccess=false;
			e.printStackTrace();
		}
		return bsuccess;
	}
	
	/**
	 * check cache table -> if there is a table in db !
	 * @param connection
	 * @param myint receives the number of rows
	 * @return true if the table could be read
	 */
	public boolean checkCacheTable(SQLiteDatabase connection,MyInt myint)
	{
		// True only if the table exists and has these columns. On failure myint is left unchanged.
		boolean bcheck=true;
		try
		{
			String sSQL="select Name, sortorder, blobdata, DataType from eventphasecache ";
			Cursor c=connection.rawQuery(sSQL, null);
			c.moveToLast();
			c.moveToFirst();
			myint.setiValue(c.getCount());
			c.close();
		}
		catch(Exception e)
		{
			bcheck=false;
		}
		return bcheck;
	}
	
	/**
	 * Store for a table in db, an objectname in a column and an object in blob
	 * @param connection_readwrite
	 * @param sName
	 * @param iSortorder
	 * @param cache
	 * @param sType
	 */
	public void cacheEventsObjectCache2Db(SQLiteDatabase connection_readwrite,String sName,int iSortorder,EventsCache cache,String sType)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out = null;
		try {
		  out = new ObjectOutputStream(bos);   
		  out.writeObject(cache);
		  byte[] yourBytes = bos.toByteArray();
		  String sql = "INSERT INTO eventphasecache (Name,sortorder,blobdata,DataType) values(?,"
				  +iSortorder+",?,?)";
		  SQLiteStatement insertStmt = connection_readwrite.compileStatement(sql);
		  insertStmt.clearBindings();
		  insertStmt.bindString(1, String.valueOf(sName));
		  insertStmt.bindBlob(2, yourBytes);
		  insertStmt.bindString(3, String.valueOf(sType));
		  insertStmt.executeUpdateDelete();
		  insertStmt.close();
		  out.close();
			bos.close();
		       
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	   
	}
	
	/**
	 * Store for a table in db, an objectname in a column and an object in blob
	 * @param connection_readwrite
	 * @param sName
	 * @param iSortorder
	 * @param cache
	 * @param sType
	 */
	public void cachePhasesObjectCache2Db(SQLiteDatabase connection_readwrite,String sName,int iSortorder,PhasesCache cache,String sType)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out = null;
		try {
		  out = new ObjectOutputStream(bos);   
		  out.writeObject(cache);
		  byte[] yourBytes = bos.toByteArray();
		  String sql = "INSERT INTO eventphasecache (Name,sortorder,blobdata,DataType) values(?,"
				  +iSortorder+",?,?)";
		  SQLiteStatement insertStmt = connection_readwrite.compileStatement(sql);
		  insertStmt.clearBindings();
		  insertStmt.bindString(1, String.valueOf(sName));
		  insertStmt.bindBlob(2, yourBytes);
		  insertStmt.bindString(3, String.valueOf(sType));
		  insertStmt.executeUpdateDelete();
		  insertStmt.close();
		  out.close();
			bos.close();
		       
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	   
	}
	
	
	
	/**
	 * Store for a table in db, an objectname in a column and an object in blob
	 * @param connection_readwrite
	 * @param sName
	 * @param iSortorder
	 * @param object
	 * @param sType
	 */
	public void cacheObjectCache2Db(SQLiteDatabase connection_readwrite,String sName,int iSortorder,Object object,String sType)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out = null;
		try {
		  out = new ObjectOutputStream(bos);   
		  out.writeObject(object);
		  byte[] yourBytes = bos.toByteArray();
		  String sql = "INSERT INTO eventphasecache (Name,sortorder,blobdata,DataType) values(?,"
				  +iSortorder+",?,?)";
		  SQLiteStatement insertStmt = connection_readwrite.compileStatement(sql);
		  insertStmt.clearBindings();
		  insertStmt.bindString(1, String.valueOf(sName));
		  insertStmt.bindBlob(2, yourBytes);
		  insertStmt.bindString(3, String.valueOf(sType));
		  insertStmt.executeUpdateDelete();
		  insertStmt.close();
		  out.close();
			bos.close();
		       
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	   
	}
	
	
	/**
	 * Load an object with name sName from db
	 * @param sName
	 * @param connection
	 * @return the deserialized object or null
	 */
	public Object getObjectfromCache(String sName,SQLiteDatabase connection)
	{
		StopUhr su=new StopUhr();
		su.start();

		String sSQL=" Select blobdata from eventphasecache where name=?";
		Cursor c = null;
		
		try
		{
			c = connection.rawQuery(sSQL,new String[]{String.valueOf(sName)});
		}
		catch(SQLiteException e)
		{
			Log.v("SQLite Excetion", e.getMessage());
		}
		
		// If rawQuery threw, c is still null here and this call throws.
		c.moveToFirst();
		byte[] bData;
		try
		{
			bData=c.getBlob(0);
		}
		finally
		{
			c.close();
		}
		Object result=null;
		if(bData!=null)
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(bData);
			
			try {
			  ObjectInputStream in = new ObjectInputStream(bis);
			  result = in.readObject(); 
			} 
			catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
    /**
     * send message to Loadinghandler
     */
	public void sendMessagetoHandler(String sMessage,Handler h)
	{
		Bundle resBundletemp = new Bundle();
        // The receiving handler reads the text under the key "status".
        resBundletemp.putString("status", sMessage);
        Message mymessagetemp = new Message();	
        mymessagetemp.setData(resBundletemp);
        h.sendMessage(mymessagetemp);
        
	}
	
}
