/*
 * Saves the most recent Bookmark as JSON under a preference key and restores it later. The key is
 * built from the app type and the app language, so each pairing keeps its own last state. Writing
 * uses a plain Gson. Reading uses a Gson with typeAdapter registered for Bookmark. The adapter
 * first reads only the bookmarkType field, then parses the same JSON again as the matching
 * concrete bookmark class. loadLastState yields null when nothing usable is stored or the type is
 * not one of the four handled.
 */
package ixmetec.chronicbrowser.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.bookmark.BookmarkType;
import ixmetec.chronicbrowser.bookmark.ChronologyBookmark;
import ixmetec.chronicbrowser.bookmark.TextBookmark;
import ixmetec.chronicbrowser.bookmark.TimelineBookmark;
import ixmetec.chronicbrowser.bookmark.WorldmapBookmark;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.ChronicaPreferences;

public class LastStateService {
    private static String LAST_STATE_PREFIX = "lastState";

    ChronicaPreferences chronicaPreferences;

    private final Gson gsonWriter;
    private final Gson gsonReader;
    private AppProperties appProperties;

    public LastStateService(Context context, AppProperties appProperties) {
        this.appProperties = appProperties;
        chronicaPreferences = new ChronicaPreferences(context, VersionService.getAppType());
        gsonWriter = new Gson();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Bookmark.class, typeAdapter);
        gsonReader = gsonBuilder.create();
    }

    private String getPreferrenceName(AppProperties appProperties) {

        // Gives "lastState_" + app type + "_" + app language, so switching language reads and
        // writes a different stored state.
        return LAST_STATE_PREFIX + "_" + VersionService.getAppType().toString() + "_" + appProperties.getAppLanguage();
    }

    public void clearLastState() {
        chronicaPreferences.clear(getPreferrenceName(appProperties));
    }

    /**
     * A null bookmark is ignored, so the previously saved state stays in place.
     */
    public void saveLastState(Bookmark bookmark) {
        if (bookmark != null) {
            String content = getJsonFromBookmark(bookmark);
            ChronicaPreferences.setPreferenceValue(getPreferrenceName(appProperties), content);
        }
    }

    public String getJsonFromBookmark(Bookmark bookmark) {
        return gsonWriter.toJson(bookmark);
    }

    /**
     * Any exception from reading or parsing is swallowed, so callers get null instead of an error
     * and must handle a missing state.
     */
    public Bookmark loadLastState() {
        Bookmark bookmark = null;
        try {
            String preferenceValue = ChronicaPreferences.getPreferenceValue(getPreferrenceName(appProperties));
            if (!preferenceValue.isEmpty())
                bookmark = getBookmarkFromJson(preferenceValue);
        } catch (Exception e) {
            // Do nothing
        }
        return bookmark;
    }

    /**
     * Passing Bookmark.class is what routes parsing through typeAdapter; parsing as a concrete
     * subclass directly would skip the type lookup.
     */
    public Bookmark getBookmarkFromJson(String preferenceValue) {
        return gsonReader.fromJson(preferenceValue, Bookmark.class);
    }

    /**
     * Instance field initializers run before the constructor body, so this is already set when the
     * constructor registers it.
     */
    public JsonDeserializer<Bookmark> typeAdapter = new JsonDeserializer<Bookmark>() {
        @Override
        public Bookmark deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                throws JsonParseException {

            // A plain Gson is used so that parsing the subclass does not re-enter this adapter.
            Gson gson = new Gson();

            EntityIdentifier bmt = gson.fromJson(json, EntityIdentifier.class);

            if (bmt.getBookmarkType() == BookmarkType.TIMELINE) {
                return gson.fromJson(json, TimelineBookmark.class);

            } else if (bmt.getBookmarkType() == BookmarkType.WORLDMAP) {
                return gson.fromJson(json, WorldmapBookmark.class);
            } else if (bmt.getBookmarkType() == BookmarkType.TEXT) {
                return gson.fromJson(json, TextBookmark.class);
            } else if (bmt.getBookmarkType() == BookmarkType.CHRONOLOGY) {
                return gson.fromJson(json, ChronologyBookmark.class);
            }
            // Reached for a missing or unhandled bookmarkType, making getBookmarkFromJson return
            // null.
            return null;
        }
    };

    /**
     * Holds only the bookmarkType field, so Gson ignores every other JSON property when reading
     * it.
     */
    class EntityIdentifier {
        BookmarkType bookmarkType;

        public BookmarkType getBookmarkType() {
            return bookmarkType;
        }

        public void setHistoryEntityType(BookmarkType historyEntityType) {
            this.bookmarkType = historyEntityType;
        }
    }
}
