/*
 * Persists event and phase lists in the SQLite table eventphasecache as serialized blobs, one row
 * per stored object, identified by Name, sortorder and DataType. cacheEvents splits event lists
 * into chunks, which are read back by DataType in sortorder, with each event copied into a fresh
 * Event. Phases are stored as one row and read back by name. Writes use the read-write connection,
 * reads mostly use the read connection, and reads or inserts fail until createCacheTable has
 * created the table. Progress text goes to the optional CallbackMessageService.
 */
package ixmetec.chronicbrowser.caching;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.MyInt;
import ixmetec.chronicbrowser.StopUhr;
import ixmetec.chronicbrowser.helpers.CallbackMessageService;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Phase;

public class EventPhaseCacher implements Serializable {


    public static final String EVENTPHASECACHE="eventphasecache";
    private static final String EVENTCACHE_NAME="eventcache";
    private static final String PHASECACHE_NAME="Phasecache";
    private static final String EVENTTIMELINECACHE_NAME="eventtimelinecache";
    private CacheService cacheService;
    private CallbackMessageService callbackMessageService;
    private SQLiteDatabase connectionRead;
    private SQLiteDatabase connectionReadWrite;


    public EventPhaseCacher(SQLiteDatabase connectionRead, SQLiteDatabase connectionReadWrite, CallbackMessageService callbackMessageService){
        this.connectionRead=connectionRead;
        this.connectionReadWrite=connectionReadWrite;
        this.callbackMessageService=callbackMessageService;
        cacheService=new CacheService();
    }



    /**
     * Reads the chunks whose DataType is "eventcache", which exist only if cacheEvents was called
     * with that exact string as message.
     */
    public boolean getEventsfromCache(List<Event> todoEvents,String messagePrefix){

        boolean result=getEventsfromCacheTyped(connectionRead,todoEvents, EVENTCACHE_NAME,messagePrefix);

        return result;
    }

    public boolean getEventTimelinefromCache(List<Event> todoEvents,String messagePrefix){

        boolean result=getEventsfromCacheTyped(connectionRead,todoEvents,EVENTTIMELINECACHE_NAME,messagePrefix);

        return result;
    }

        private boolean getEventsfromCacheTyped(SQLiteDatabase conn, List<Event> todoEvents,String type,String messagePrefix) {
        boolean result=false;
        int start=todoEvents.size();

        try {

            EventsCache ec;
            String sql= "Select Name from eventphasecache where DataType=? order by sortorder asc;";
            Cursor cursor= conn.rawQuery(sql, new String[]{String.valueOf(type)});
            int i=0;
            List<String> cacheNames=new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                cacheNames.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            int size=cacheNames.size();
            // Chunks are fetched one at a time by name, and the progress text reads like "prefix
            // 2/5" for the second of five chunks.
            for(String cacheName:cacheNames){
                ec=(EventsCache)getObjectfromCache(cacheName);
                i++;

                    sendMessage(messagePrefix+" "+i+"/"+size);
                   for(int j=0;j<ec.events.size();j++){

                        Event e=new Event();
                        e.copy(ec.events.get(j));
                        todoEvents.add(e);
                    }
            }

            result=true;
        }catch (Exception e){
            e.printStackTrace();
            todoEvents.subList(start,todoEvents.size()).clear();
        }
        return result;
    }

    /**
     * Probes only the first "eventcache" chunk, returning true if it exists, deserializes and its
     * first event copies. An empty table or an empty chunk throws inside, which gives false. The
     * name query uses conn, but the blob is read through connectionRead.
     */
    public boolean checkEventCache(SQLiteDatabase conn) {
        boolean result=false;

        try {

            EventsCache ec;
            String sql= "Select Name from eventphasecache where DataType='"+ EventPhaseCacher.EVENTCACHE_NAME +"' order by sortorder asc;";
            Cursor cursor= conn.rawQuery(sql, null);
            List<String> cacheNames=new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                cacheNames.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            sql= cacheNames.get(0);
            ec=(EventsCache)getObjectfromCache(sql);
            Event e1 = new Event();

            Event e=ec.events.get(0);
            e1.copy(e);

            result=true;

        }catch (Exception e){System.out.println(e.getStackTrace());}
        return result;
    }

    /**
     * The message is sent before loading. Phases are copied into alPhases and
     * validatePhaseContentFromCache decides the result; any exception, including a missing row,
     * gives false.
     */
    public boolean getPhasesfromCache(List<Phase> alPhases,String msg) {

        boolean result=false;
        sendMessage(msg);
        try {
            PhasesCache pc= (PhasesCache)getObjectfromCache(PHASECACHE_NAME);
            for(int i=0;i<pc.alPhases.size();i++){
                Phase p= new Phase();

                p.copy(pc.alPhases.get(i));
                alPhases.add(p);

            }
            result=validatePhaseContentFromCache(alPhases);

        }catch (Exception e){

            e.printStackTrace();
        }

        return result;

    }

    /**
     * Accepts up to 100 phases with empty titles, so 100 passes and 101 fails. A null title
     * throws, which the caller turns into false.
     */
    private boolean validatePhaseContentFromCache(List<Phase> alPhases) {
        boolean result=false;
        int errortitles=0;
        for(Phase p:alPhases){
            if(p.getTitle().isEmpty())
                errortitles++;
        }

        if(errortitles>100)
            result=false;
        else
            result=true;

        return result;
    }

    /**
     * With subParts 0, all events go into one chunk named "message 0". Otherwise the chunk length
     * is size/subParts; 10 events with 3 parts give chunks of 3, 3, 3 and 1, stored as message 0
     * to message 3. Nonzero subParts greater than the event count gives chunks of one event each.
     */
    public void cacheEvents(List<Event> todoEvents, String message, int subParts) {

        EventsCache ec;
        List<Event> alSubEvents=new ArrayList<>();
        sendMessage("Cache Events ...");

        if(subParts==0){

            ec=new EventsCache();
            ec.setEvents(todoEvents);
            // Rows are only inserted, so rows from an earlier call with the same message stay and
            // are read back as well unless deleteCacheTable ran first.
            cacheEventsObjectCache2Db(connectionReadWrite, message +" "+0, 0,ec, message);

        }else {
            int en=0;
            int size=Math.max(1,todoEvents.size()/subParts);


            for(int i=0;i<todoEvents.size();i++){


                if((i%size)==0 && alSubEvents.size()>0){
                    ec=new EventsCache();
                    ec.setEvents(alSubEvents);
                    cacheEventsObjectCache2Db(connectionReadWrite, message+" " +en, en, ec, message);
                    // The chunk was already serialized to bytes inside cacheEventsObjectCache2Db,
                    // so clearing and reusing alSubEvents does not change what was stored.
                    alSubEvents.clear();
                    en++;
                }
                alSubEvents.add(todoEvents.get(i));


                }


            // Stores the last chunk, which may be shorter than the others.
            if(alSubEvents.size()>0) {

                ec = new EventsCache();
                ec.setEvents(alSubEvents);
                cacheEventsObjectCache2Db(connectionReadWrite, message + " " + en, en, ec, message);
                alSubEvents.clear();
            }



        }

    }

    public void cachePhases(List<Phase> alPhases) {

        PhasesCache pc= new PhasesCache();
        pc.setAlPhases(alPhases);
        sendMessage("Cache Phases ...");
        // Stored under the fixed Name 'Phasecache', which is the name getPhasesfromCache reads
        // back.
        cachePhasesObjectCache2Db(0, pc,PHASECACHE_NAME);

    }

    /**
     * Returns false when the statement throws, for example because the table already exists.
     */
    public boolean createCacheTable() {
        boolean result=false;
        try {
            connectionReadWrite.execSQL(
                                                "CREATE TABLE eventphasecache ("+
                                                " Name  varchar(50)," +
                                                " sortorder  integer, "+
                                                " blobdata   blob," +
                                                " DataType   varchar(50))");

                result=true;
            }catch (Exception e){}

return result;}

    public boolean dropCacheTable() {
        boolean result=false;
        try {



            connectionReadWrite.execSQL("DROP TABLE IF EXISTS eventphasecache");

            result=true;
        }catch (Exception e){}

        return result;

    }

    public boolean deleteCacheTable() {
        boolean result=false;
        try {

            // Removes rows of every type, events and phases alike, but keeps the table itself.
            connectionReadWrite.execSQL("DELETE FROM eventphasecache");


            result=true;
        }catch (Exception e){ e.printStackTrace(); }

        return result;

    }

    /**
     * Writes the total row count across all types into size, and returns false when the query
     * throws, as it does when the table is missing.
     */
    boolean checkCacheTable(SQLiteDatabase conn, MyInt size) {
        boolean result=false;
        try {


            Cursor cursor=  conn.rawQuery("select Name, sortorder, blobdata, DataType from eventphasecache ", null);

            cursor.moveToLast();
            cursor.moveToFirst();
            int i=cursor.getCount();
            size.setiValue(i);
            cursor.close();
            result=true;


        }catch (Exception e){}
        return result;}


    private void cacheEventsObjectCache2Db(SQLiteDatabase conn, String name, int sortorder, EventsCache ec, String type){

        byte[] bytes;
        try {
            bytes=cacheService.getBytes(ec);
            // sortorder is an int concatenated into the SQL, while name, blob and type are bound.
            // An IOException from serialization is printed and no row is inserted; SQLite errors
            // are not caught here.
            String compiledsql="INSERT INTO eventphasecache (Name,sortorder,blobdata,DataType) values(?,"+sortorder+",?,?)";
            SQLiteStatement stmt=conn.compileStatement(compiledsql);
            try {
            stmt.clearBindings();

            stmt.bindString(1, String.valueOf(name));
            stmt.bindBlob(2, bytes);
            stmt.bindString(3, String.valueOf(type));
            stmt.executeUpdateDelete();
            } finally {
                stmt.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void cachePhasesObjectCache2Db(int sortorder, PhasesCache phasescache,String type){

        byte[] bytes;

        try {
            bytes=cacheService.getBytes(phasescache);

            // 'Phasecache' is literal in the SQL and DataType comes from type, so when called from
            // cachePhases both Name and DataType are "Phasecache".
            String compiledsql="INSERT INTO eventphasecache (Name,sortorder,blobdata,DataType) values('Phasecache',"+sortorder+",?,?)";
            SQLiteStatement stmt=connectionReadWrite.compileStatement(compiledsql);
            try {
            stmt.clearBindings();

            stmt.bindBlob(1, bytes);
            stmt.bindString(2, String.valueOf(type));

            stmt.executeUpdateDelete();
            } finally {
                stmt.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Counts rows of any DataType, so cached events alone also make this true.
     */
    public boolean hasPhasesCached(){
        Cursor c=connectionRead.rawQuery(" Select count(*) from eventphasecache",null);
        try {
            return c.moveToFirst() && c.getInt(0)>0;
        } finally {
            c.close();
        }
    }

    /**
     * Returns the deserialized blob of the first row the cursor yields for the name. No matching
     * row makes getBlob throw, and a blob that fails to deserialize gives null; the public callers
     * catch both inside their own try blocks.
     */
    public Object getObjectfromCache(String name){

        StopUhr stopUhr=new StopUhr();
        stopUhr.start();
        byte[] blob;
        Cursor c =null;
        Object result=null;

        String strsql= " Select blobdata from eventphasecache where name=?";
        try {
            c = connectionRead.rawQuery(strsql, new String[]{String.valueOf(name)});

        } catch (SQLiteException e) {
            Log.v("SQLite Excetion", e.getMessage());
        }

        try {
            c.moveToFirst();
            blob= c.getBlob(0);
            result=cacheService.getObjectFromData(blob);
        } finally {
            c.close();
        }

        return result;
    }



    /**
     * Does nothing when no CallbackMessageService was given.
     */
    private void sendMessage(String msg) {

        if(callbackMessageService==null)
            return;
        callbackMessageService.call(msg);
    }
}
