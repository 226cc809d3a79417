/*
 * Coordinates saving and restoring events, timeline events and phases through an EventPhaseCacher
 * built on the shared database connections. It receives status strings back through the
 * CallbackMessageService interface and posts them to the loading Handler. Saving recreates the
 * cache table and then writes all three lists. Loading reads phases, then events, then timeline
 * events, each step only after the previous one succeeds. A failed load can optionally delete the
 * cache table.
 */
package ixmetec.chronicbrowser.caching;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MyInt;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.helpers.CallbackMessageService;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;

public class TimelineCacheService implements CallbackMessageService {

    private AppProperties appprop;
    private Context context;
    private EventPhaseCacher eventPhaseCacher;
    private Handler loadHandler;
    private DatabaseService databaseService;


    public TimelineCacheService(Context context, Handler loadHandler, AppProperties appprop, DatabaseService databaseService) {
        this.loadHandler = loadHandler;
        this.appprop = appprop;
        this.context = context;
        this.databaseService = databaseService;
        // This service is passed in as the callback, so the cacher's status texts arrive in call.
        eventPhaseCacher = new EventPhaseCacher(DatabaseService.getConnectionRead(),
                DatabaseService.getConnectionReadWrite(), this);
    }

    public static String getStringResourceByName(String aString, Context context) {
        String retStr;
        try {
            String packageName = context.getPackageName();
            // getIdentifier returns 0 for an unknown name, so getString then throws and the catch
            // supplies the fallback text.
            int resId = context.getResources().getIdentifier(aString, "string", packageName);
            retStr = context.getString(resId);
        } catch (Exception e) {
            retStr = "String not found for'" + aString + "'";
        }
        return retStr;
    }

    public void cacheEventsPhases(List<Event> events, List<Event> eventsIntimeline, List<Phase> phases) {
        Log.d("TimelineCacheService", "cacheEventsPhases Start");
        // The table is dropped before it is created. If creation still fails, the table is emptied
        // with deleteCacheTable, and the lists are written only if that succeeds.
        eventPhaseCacher.dropCacheTable();
        if (!eventPhaseCacher.createCacheTable()) {
            Log.d("TimelineCacheService", "deleteCacheTable");
            if (eventPhaseCacher.deleteCacheTable()) {
                Log.d("TimelineCacheService", "cacheEvents");
                eventPhaseCacher.cacheEvents(events,
                        "eventcache", 4);
                Log.d("TimelineCacheService", "cacheEvents eventtimelinecache");
                eventPhaseCacher.cacheEvents(eventsIntimeline, "eventtimelinecache", 0);
                Log.d("TimelineCacheService", "cachePhases");
                eventPhaseCacher.cachePhases(phases);
            }
            Log.d("TimelineCacheService", "end caching");
        } else {
            Log.d("TimelineCacheService", "cacheEvents");
            eventPhaseCacher.cacheEvents(events, "eventcache", 4);
            Log.d("TimelineCacheService", "cacheEvents eventtimelinecache");
            eventPhaseCacher.cacheEvents(eventsIntimeline, "eventtimelinecache", 0);
            Log.d("TimelineCacheService", "cachePhases");
            eventPhaseCacher.cachePhases(phases);
            Log.d("TimelineCacheService", "end caching");
        }
    }

    public boolean deleteCacheTable() {
        return eventPhaseCacher.deleteCacheTable();
    }

    public boolean loadEventsPhasesfromCache(boolean deleteOnFailure) {
        boolean bReadCacheEvents = false;
        boolean bReadCacheTimelineEvents = false;
        boolean bReadCachePhases = false;

        // The resource name carries the language as a suffix, for example "readcacheevents_"
        // followed by the code that AppProperties reports.
        String messagereadcacheevents = getStringResourceByName("readcacheevents_" + appprop.getAppLanguage(), context);
        String messagereadcachephases = getStringResourceByName("readcachephases_" + appprop.getAppLanguage(), context);
        bReadCachePhases = eventPhaseCacher.getPhasesfromCache(HistoryData.getPhases(), messagereadcachephases);
        // Each read runs only if the previous one succeeded, so a phase failure skips both event
        // reads and leaves their flags false.
        if (bReadCachePhases)
            bReadCacheEvents = eventPhaseCacher.getEventsfromCache(HistoryData.getEvents(), messagereadcacheevents);
        if (bReadCacheEvents)
            bReadCacheTimelineEvents =
                    eventPhaseCacher.getEventTimelinefromCache(HistoryData.getEventsIntimeline(), messagereadcacheevents);
        // Any failed step makes the whole load fail, so partial data is never reported as a
        // success.
        if (!bReadCacheEvents || !bReadCachePhases || !bReadCacheTimelineEvents) {
            if (deleteOnFailure)
                eventPhaseCacher.deleteCacheTable();
            return false;
        } else
            return true;
    }

    public boolean loadCache(boolean bReadCache, boolean deleteOnFailure) {
        MyInt iCount = new MyInt();
        boolean cacheExists = eventPhaseCacher.checkCacheTable(DatabaseService.getConnectionRead(), iCount);
        // The cache is read only when checkCacheTable reports that it exists with a count above 2.
        // Otherwise the caller's bReadCache comes back unchanged.
        if (cacheExists && iCount.getiValue() > 2)
            bReadCache = loadEventsPhasesfromCache(deleteOnFailure);
        return bReadCache;
    }

    @Override
    public void call(String s) {
        sendMessagetoHandler(s);
    }

    private void sendMessagetoHandler(String msgtext) {
        // Null texts and a missing handler are ignored. Otherwise the text goes in the message
        // bundle under the key "status".
        if (msgtext != null && loadHandler != null) {
            Bundle b = new Bundle();
            b.putString("status", msgtext);
            Message msg = new Message();
            msg.setData(b);
            loadHandler.sendMessage(msg);
        }
    }

    public void clearCache() {
        eventPhaseCacher.deleteCacheTable();
    }
}
